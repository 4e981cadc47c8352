/*
 * Keeps the single Display and which Displayable is current. setCurrent swaps the field under the
 * instance lock and posts the visible change, so the calling thread never touches views. show()
 * then hides the old Canvas, installs the content view and notifies the new Canvas on the UI
 * thread. vibrate goes straight to the system vibrator service.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

/**
 * The one display. setCurrent takes effect at once for getCurrent; the activity then shows the
 * MidletView for a Canvas or the view of a Screen, on the UI thread, and the canvas left or shown
 * gets hideNotify or showNotify there.
 */
public class Display {

	private static Display display = null;

	private Displayable current = null;

	private Display() {
	}

	/**
	 * Created lazily under the class lock, so every caller gets the same instance.
	 */
	public static synchronized Display getDisplay(MIDlet m) {
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	/**
	 * Null before any display exists.
	 */
	static Displayable current() {
		// Lets AppCtrl.getCurrentCanvas ask without holding a MIDlet.
		Display d = display;
		return d == null ? null : d.getCurrent();
	}

	public synchronized Displayable getCurrent() {
		return current;
	}

	/**
	 * Null, or the one already current, changes nothing.
	 */
	public void setCurrent(final Displayable next) {
		final Displayable prev;
		synchronized (this) {
			// The swap happens under the lock, so getCurrent sees next at once while the view
			// change is still queued.
			if (next == null || next == current) {
				return;
			}
			prev = current;
			current = next;
		}
		// prev and next are captured per call, so quick calls A to B and B to C post two separate
		// switches.
		runOnUiThread(new Runnable() {
			public void run() {
				show(prev, next);
			}
		});
	}

	private static void show(Displayable prev, Displayable next) {
		if (prev instanceof Canvas) {
			((Canvas)prev).hideNotify();
		}
		View v = (next instanceof Canvas) ? AppCtrl.view : ((Screen)next).createView();
		// A view that is already attached, such as the MidletView when one Canvas replaces
		// another, is not set again.
		if (v != null && v.getParent() == null && AppCtrl.context instanceof Activity) {
			((Activity)AppCtrl.context).setContentView(v);
			v.requestFocus();
		}
		if (next instanceof Canvas) {
			((Canvas)next).showNotify();
		}
	}

	private static void runOnUiThread(Runnable r) {
		// Activity.runOnUiThread runs at once when already on the UI thread and posts otherwise;
		// the other branches do the same without an activity.
		if (AppCtrl.context instanceof Activity) {
			((Activity)AppCtrl.context).runOnUiThread(r);
		} else if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * 0 stops a running vibration. False when the device has no vibrator.
	 */
	public boolean vibrate(int duration) {
		// Negative durations are rejected before the vibrator is looked up.
		if (duration < 0) {
			throw new IllegalArgumentException();
		}
		Vibrator vib = (Vibrator)AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib == null || !vib.hasVibrator()) {
			return false;
		}
		if (duration == 0) {
			vib.cancel();
		} else {
			vib.vibrate(duration);
		}
		return true;
	}
}
