/*
 * Tests the Canvas bridge using two recording subclasses instead of a drawing surface.
 * RecordingCanvas logs the paint, key, show and hide calls it receives. RecordingView, a
 * MidletView with empty surface callbacks, only records which canvas it is asked to draw. setUp
 * installs the view as AppCtrl.view, clears MidletView.keyRemap so keys take the default mapping,
 * and makes a fresh canvas current through Display.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest {

	/** Records what reaches the canvas. */
	static class RecordingCanvas extends Canvas {
		final List<String> events = new ArrayList<String>();

		protected void paint(Graphics g) {
			events.add("paint");
		}

		protected void keyPressed(int keyCode) {
			events.add("key " + keyCode);
		}

		protected void showNotify() {
			events.add("show");
		}

		protected void hideNotify() {
			events.add("hide");
		}
	}

	/** A view that records which canvas it is asked to draw. */
	static class RecordingView extends MidletView {
		final List<Canvas> drawn = new ArrayList<Canvas>();

		RecordingView(Context c) {
			super(c);
		}

		public void draw(Canvas midpCanvas) {
			drawn.add(midpCanvas);
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}

	private RecordingView view;
	private RecordingCanvas canvas;

	@Before
	public void setUp() {
		AppCtrl.context = RuntimeEnvironment.getApplication();
		view = new RecordingView(AppCtrl.context);
		AppCtrl.view = view;
		MidletView.keyRemap = null;
		canvas = new RecordingCanvas();
		// Making the canvas current here gives each test a canvas that is already shown. This lets
		// the hide and repaint checks start from a known state.
		Display.getDisplay(null).setCurrent(canvas);
	}

	@Test
	public void keysFromTheViewGiveTheirGameActions() {
		int[][] keys = {
			{KeyEvent.KEYCODE_DPAD_UP, Canvas.UP}, {KeyEvent.KEYCODE_DPAD_DOWN, Canvas.DOWN},
			{KeyEvent.KEYCODE_DPAD_LEFT, Canvas.LEFT}, {KeyEvent.KEYCODE_DPAD_RIGHT, Canvas.RIGHT},
			{KeyEvent.KEYCODE_DPAD_CENTER, Canvas.FIRE}, {KeyEvent.KEYCODE_2, Canvas.UP},
			{KeyEvent.KEYCODE_8, Canvas.DOWN}, {KeyEvent.KEYCODE_4, Canvas.LEFT},
			{KeyEvent.KEYCODE_6, Canvas.RIGHT}, {KeyEvent.KEYCODE_5, Canvas.FIRE},
			{KeyEvent.KEYCODE_1, 0},
		};
		for (int[] k : keys) {
			canvas.events.clear();
			// The view passes the Android key to the current canvas's keyPressed, which logs "key
			// N". substring(4) strips "key " to get N, and getGameAction must map N to the
			// expected action. KEYCODE_1 must map to 0, meaning no game action.
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k[0]));
			String ev = canvas.events.get(0);
			int code = Integer.parseInt(ev.substring(4));
			assertEquals("android key " + k[0], k[1], canvas.getGameAction(code));
		}
	}

	@Test
	public void serviceRepaintsDrawsAPendingRepaintOfTheCurrentCanvasOnce() {
		// With no repaint pending nothing is drawn. One repaint followed by two serviceRepaints
		// draws once, because the first service clears the pending request.
		canvas.serviceRepaints();
		assertEquals(0, view.drawn.size());
		canvas.repaint();
		canvas.serviceRepaints();
		canvas.serviceRepaints();
		assertEquals(1, view.drawn.size());
		assertSame(canvas, view.drawn.get(0));

		RecordingCanvas hidden = new RecordingCanvas();
		// A canvas that is not current is never drawn, even with a repaint pending.
		hidden.repaint();
		hidden.serviceRepaints();
		assertEquals(1, view.drawn.size());
	}

	@Test
	public void switchingCanvasesHidesTheOldAndShowsTheNew() {
		RecordingCanvas next = new RecordingCanvas();
		canvas.events.clear();
		Display.getDisplay(null).setCurrent(next);
		assertEquals("[hide]", canvas.events.toString());
		assertEquals("[show]", next.events.toString());
		assertSame(next, AppCtrl.getCurrentCanvas());
	}
}
