/*
 * Bridges the Android activity to a MIDlet. The constructor publishes the activity and itself in
 * static fields; onCreate picks a screen variant from the display size, sets up the window,
 * installs a MidletView and creates the variant's MIDlet class by reflection. Pause and resume set
 * the MIDlet's state, start and stop go to registered listeners, and destroy() and onDestroy share
 * bExit so the activity is finished at most once.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Runs the MIDlet inside the activity: picks the screen variant, sets up the window and the
 * view, creates the variant's MIDlet and forwards the activity's lifecycle to it and to the
 * status listeners. Resources are read from the variant's folder of the assets.
 */
public class AppCtrl {

	/**
	 * Told when the activity becomes visible (onStart) and when it stops being so (onStop).
	 */
	public interface ApplicationStatusListener {
		void onStart();
		void onStop();
	}

	/**
	 * The MIDlet class name is these two strings joined around the variant's entry in
	 * SCREEN_SIZE_MIDLET_NAME_PREFS.
	 */
	private static final String MIDLET_PACKAGE = "com.dorredex.artofwar2.";
	private static final String MIDLET_CLASS = "talvetro.tnb.aow2";

	public static Context context = null;
	public static AppCtrl appcontrol = null;
	public static Graphics g = null;
	/**
	 * Volatile so that threads other than the one calling onPause and onResume see the change at
	 * once.
	 */
	public static volatile boolean bStatePause = false;

	/**
	 * The view every Canvas is painted on.
	 */
	static MidletView view = null;

	/**
	 * Index into the SCREEN_SIZE_* arrays of MidletAppConfig.
	 */
	static int iVariant = 0;

	/**
	 * Vector is synchronized; callbacks iterate over a toArray copy, so a listener may add or
	 * remove listeners while being called.
	 */
	private static final Vector vListeners = new Vector();

	private final Activity activity;
	private MIDlet midlet = null;
	private boolean bExit = false;

	/**
	 * Must run before any static helper here, Display or Displayable reads context.
	 */
	public AppCtrl(Activity a) {
		activity = a;
		context = a;
		appcontrol = this;
	}

	/**
	 * Short side of at least 480 pixels gives s2 (2), else a long side of at least 480 gives
	 * s1 (1), else s0 (0).
	 */
	static int variantFor(int width, int height) {
		// Examples: 800x480 has a short side of 480 and gives 2; 320x480 gives 1; 240x320 gives 0.
		if (Math.min(width, height) >= 480) {
			return 2;
		}
		if (Math.max(width, height) >= 480) {
			return 1;
		}
		return 0;
	}

	public void onCreate() {
		// Android requires window features to be requested before setContentView, which is why
		// these come first.
		if (MidletAppConfig.FULL_SCREEN) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (MidletAppConfig.KEEP_SCREEN_ON) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Set before anything calls assetPath or Displayable.screenSize, both of which index
		// arrays with it.
		iVariant = variantFor(dm.widthPixels, dm.heightPixels);
		activity.setRequestedOrientation(MidletAppConfig.SCREEN_SIZE_ORIENTATIONS[iVariant]);
		view = MidletAppConfig.ENABLE_OPENGL ? new MidletViewOGL(activity) : new MidletViewCanvas(activity);
		activity.setContentView(view);
		view.requestFocus();
		String name = MIDLET_PACKAGE + MidletAppConfig.SCREEN_SIZE_MIDLET_NAME_PREFS[iVariant] + MIDLET_CLASS;
		try {
			// The class needs a public no-argument constructor; any failure aborts onCreate with a
			// RuntimeException naming the class.
			midlet = (MIDlet)Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + name, e);
		}
	}

	public void onStart() {
		Object[] ls = vListeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			// Each listener's exception, including a ClassCastException, is printed so that the
			// remaining listeners still run.
			try {
				((ApplicationStatusListener)ls[i]).onStart();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onResume() {
		bStatePause = false;
		// midlet is null only if onCreate has not created it yet.
		if (midlet != null) {
			midlet.setState(MIDlet.STATE_RUN);
		}
	}

	public void onPause() {
		bStatePause = true;
		if (midlet != null) {
			midlet.setState(MIDlet.STATE_PAUSE);
		}
	}

	public void onStop() {
		Object[] ls = vListeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			try {
				((ApplicationStatusListener)ls[i]).onStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The MIDlet ends its game; the activity is going, so a later destroy() does nothing.
	 */
	public void onDestroy() {
		// Set under the same lock that destroy() checks, so a destroy() arriving afterwards
		// returns without posting finish.
		synchronized (this) {
			bExit = true;
		}
		if (midlet != null) {
			midlet.destroyApp(true);
		}
		if (view != null) {
			view.destroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The MIDlet's exit: finishes the activity, once, from any thread.
	 */
	public void destroy() {
		// Check and set happen together under the lock, so with two racing callers only the first
		// posts finish; posting via runOnUiThread lets game threads call this.
		synchronized (this) {
			if (bExit) {
				return;
			}
			bExit = true;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	public static Canvas getCurrentCanvas() {
		Displayable d = Display.current();
		return (d instanceof Canvas) ? (Canvas)d : null;
	}

	/**
	 * The asset path of a resource name: the variant's folder and the name without one
	 * leading '/'.
	 */
	static String assetPath(String name) {
		// Only one slash is removed: "/img/a.png" becomes the variant prefix plus "img/a.png",
		// while "//a" keeps one slash.
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		return MidletAppConfig.SCREEN_SIZE_RES_PREFS[iVariant] + name;
	}

	/**
	 * Null when the variant has no such resource.
	 */
	public static InputStream getResourceAsStream(String name) {
		if (context == null) {
			return null;
		}
		try {
			// A missing asset raises IOException, which is turned into null here.
			return context.getAssets().open(assetPath(name));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * For sounds; the asset must be stored uncompressed.
	 */
	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name) throws IOException {
		return context.getAssets().openFd(assetPath(name));
	}

	public static void addApplicationStatusListener(ApplicationStatusListener l) {
		if (l != null && !vListeners.contains(l)) {
			vListeners.addElement(l);
		}
	}

	public static void removeApplicationStatusListener(ApplicationStatusListener l) {
		vListeners.removeElement(l);
	}
}
