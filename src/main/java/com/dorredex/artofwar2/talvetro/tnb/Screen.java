/*
 * Builds a fresh vertical layout for a displayable each time it is shown. The layout holds an
 * optional title, the subclass content stretched inside a scroll view, and then a row of
 * equal-width command buttons. A click reads commandListener at click time, so a listener set
 * after the view was built still receives commands.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A Displayable shown as an Android view: the title, the content of the subclass in a scroll view,
 * and one button per command that calls the listener with the command and this screen.
 */
public abstract class Screen extends Displayable {

	protected ItemStateListener itemStateListener = null;

	protected Screen() {
	}

	/**
	 * The view between the title and the buttons, or null for none.
	 */
	View createContent() {
		return null;
	}

	/**
	 * Built on the UI thread each time the screen is shown.
	 */
	View createView() {
		Context c = AppCtrl.context;
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		if (strTitle != null) {
			TextView title = new TextView(c);
			title.setText(strTitle);
			root.addView(title);
		}
		ScrollView scroll = new ScrollView(c);
		View content = createContent();
		if (content != null) {
			// Subclasses keep their content views across showings; without detaching first,
			// addView would throw because the view still has its old parent.
			detach(content);
			scroll.addView(content);
		}
		// A height of 0 with weight 1 gives the scroll view all the space left after the title and
		// the button row.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(c);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < vCommands.size(); i++) {
			final Command cmd = (Command)vCommands.elementAt(i);
			Button b = new Button(c);
			b.setText(cmd.getLabel());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommandListener l = commandListener;
					if (l != null) {
						l.commandAction(cmd, Screen.this);
					}
				}
			});
			buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(buttons);
		return root;
	}

	/**
	 * A view shown before sits in the old layout, so it leaves that parent first.
	 */
	static void detach(View v) {
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup)v.getParent()).removeView(v);
		}
	}
}
