/*
 * Tests Display switching between a Canvas and a Form inside a real Robolectric activity. setUp
 * makes that activity AppCtrl.context and installs CanvasTest.RecordingView as AppCtrl.view. What
 * setCurrent shows is then read as the first child of the content frame, and the canvas's hide and
 * show notices are read from CanvasTest.RecordingCanvas. A second test checks that TextField maps
 * PASSWORD to the Android password input type and back, without losing the text.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppCtrl.context = activity;
		AppCtrl.view = new CanvasTest.RecordingView(activity);
	}

	private static <T extends View> T find(View v, Class<T> type, String text) {
		// Searches parent before children. Text is compared only when given, and then through a
		// cast to Button, so a text is only ever passed together with Button.class.
		if (type.isInstance(v) && (text == null || text.equals(((Button)v).getText().toString()))) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				T found = find(((ViewGroup)v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aFormShowsItsItemsAndCommandsAndTheCanvasComesBack() {
		CanvasTest.RecordingCanvas canvas = new CanvasTest.RecordingCanvas();
		Display display = Display.getDisplay(null);
		display.setCurrent(canvas);
		Form form = new Form("auth");
		TextField name = new TextField("name*", "bob", 8, TextField.NON_PREDICTIVE);
		form.append(name);
		final Command ok = new Command("OK", Command.OK, 1);
		form.addCommand(ok);
		form.addCommand(new Command("Cancel", Command.CANCEL, 2));
		final List<Object> got = new ArrayList<Object>();
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command cmd, Displayable d) {
				got.add(cmd);
				got.add(d);
			}
		});
		canvas.events.clear();
		display.setCurrent(form);
		// Setting the form replaces the content frame's first child with the form's own view.
		View content = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("bob", find(content, EditText.class, null).getText().toString());
		// Clicking the OK button must call the listener with that command and the form as the
		// displayable.
		find(content, Button.class, "OK").performClick();
		assertSame(ok, got.get(0));
		assertSame(form, got.get(1));
		// Showing the form hides the canvas once and shows nothing.
		assertEquals("[hide]", canvas.events.toString());

		display.setCurrent(canvas);
		// Going back puts AppCtrl.view back into the content frame and sends the canvas a show.
		assertSame(AppCtrl.view, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("[hide, show]", canvas.events.toString());
	}

	@Test
	public void passwordConstraintMasksAndUnmasksKeepingTheText() {
		TextField tf = new TextField("pass*", "secret", 8, TextField.PASSWORD | TextField.SENSITIVE);
		EditText e = (EditText)tf.getMainView();
		// Only the variation bits are compared, because the class bits of the input type also stay
		// set.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, e.getInputType() & InputType.TYPE_MASK_VARIATION);
		// Clearing only the PASSWORD bit keeps SENSITIVE, so only the masking should change.
		tf.setConstraints(tf.getConstraints() & ~TextField.PASSWORD);
		assertTrue((e.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_PASSWORD);
		assertEquals("secret", tf.getString());
	}
}
