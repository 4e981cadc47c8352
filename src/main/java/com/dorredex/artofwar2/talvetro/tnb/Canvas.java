/*
 * Base for game screens that paint themselves. repaint() only raises a flag, and serviceRepaints()
 * turns a pending request into a draw through AppCtrl.view under one static lock, reporting size
 * changes and resetting the screen's GraphicsCanvas first. Key, pointer, visibility and size
 * callbacks default to no-ops for subclasses to override.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.app.Activity;
import android.view.WindowManager;

/**
 * A Displayable painted on the MidletView. Key codes are those MidletView's key map gives: the
 * digits as '0'..'9', the direction pad as Android's raw codes 19..23.
 */
public abstract class Canvas extends Displayable {

	/**
	 * Game action codes returned by getGameAction; 0 means the key has none.
	 */
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	/**
	 * Character codes of '0'..'9'; 42 and 35 are '*' and '#'.
	 */
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	/**
	 * One view draws every canvas, and its draw is not re-entrant, so all paints take this lock.
	 */
	private static final Object PAINT_LOCK = new Object();

	/**
	 * Volatile because repaint() may run on a different thread from serviceRepaints(); the flag is
	 * all that links them.
	 */
	private volatile boolean bRepaintPending = false;
	/**
	 * -1 means never painted, so the first paint records the size without calling sizeChanged.
	 */
	private int iLastWidth = -1;
	private int iLastHeight = -1;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}

	/**
	 * Direction pad and the digits 2, 4, 6, 8 and 5 give the game actions; other codes give 0.
	 */
	public int getGameAction(int keyCode) {
		// 19 to 23 are Android's KEYCODE_DPAD_UP, DOWN, LEFT, RIGHT and CENTER.
		switch (keyCode) {
		case 19:
		case KEY_NUM2:
			return UP;
		case 20:
		case KEY_NUM8:
			return DOWN;
		case 21:
		case KEY_NUM4:
			return LEFT;
		case 22:
		case KEY_NUM6:
			return RIGHT;
		case 23:
		case KEY_NUM5:
			return FIRE;
		}
		return 0;
	}

	/**
	 * Hides or shows the status bar of the activity.
	 */
	public void setFullScreenMode(final boolean mode) {
		// Does nothing when the context is not an Activity; window flags are changed on the UI
		// thread.
		if (!(AppCtrl.context instanceof Activity)) {
			return;
		}
		final Activity a = (Activity)AppCtrl.context;
		a.runOnUiThread(new Runnable() {
			public void run() {
				if (mode) {
					a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		});
	}

	/**
	 * Only asks for a paint; serviceRepaints does it.
	 */
	public final void repaint() {
		bRepaintPending = true;
	}

	/**
	 * Paints a pending repaint on the calling thread through the view, and returns when it is
	 * done. Nothing is painted while this canvas is not the current one. A size that changed since
	 * the last paint is reported through sizeChanged first.
	 */
	public final void serviceRepaints() {
		MidletView v = AppCtrl.view;
		// A non-current canvas keeps its pending flag, so it paints the first time serviceRepaints
		// runs after it becomes current.
		if (v == null || AppCtrl.getCurrentCanvas() != this) {
			return;
		}
		synchronized (PAINT_LOCK) {
			if (!bRepaintPending) {
				return;
			}
			// Cleared before drawing, so a repaint() issued during paint queues another frame
			// instead of being lost.
			bRepaintPending = false;
			int w = getWidth();
			int h = getHeight();
			// Example: last painted at 480x800, now 800x480, so sizeChanged(800, 480) is called
			// before this paint.
			if (iLastWidth >= 0 && (w != iLastWidth || h != iLastHeight)) {
				sizeChanged(w, h);
			}
			iLastWidth = w;
			iLastHeight = h;
			// Makes the shared GraphicsCanvas reapply its colour, clip and save level to the
			// canvas of this frame.
			if (AppCtrl.g instanceof GraphicsCanvas) {
				((GraphicsCanvas)AppCtrl.g).newFrame();
			}
			v.draw(this);
		}
	}
}
