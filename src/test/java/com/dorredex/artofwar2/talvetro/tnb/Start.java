package com.dorredex.artofwar2.talvetro.tnb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.GameCenterServer;

/**
 * The start command (see README): runs the program as Android would, from the manifest's launcher
 * activity through its whole lifecycle, with the game-center stand-in on this machine, and plays a
 * script of steps. Robolectric gives a SurfaceView no surface, so this class plays the host's part:
 * each MidletView gets a surface over a Bitmap of its size (surfaceCreated/surfaceChanged while its
 * activity is visible, surfaceDestroyed when it stops).
 *
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dsize=480x800 -Dscript=FILE
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** One activity on the stack, with the request code its caller waits for (-1: none). */
	private static final class Entry {
		ActivityController<? extends Activity> ctl;
		Activity act;
		int requestCode;
		boolean stopped;
	}

	/** The surface the host gives a MidletView: lockCanvas draws into one Bitmap, the last frame stays. */
	static final class HostSurface implements SurfaceHolder {
		final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		final ReentrantLock lock = new ReentrantLock();
		volatile Bitmap frame;
		volatile int frames;
		boolean created;

		public void addCallback(Callback c) { callbacks.add(c); }
		public void removeCallback(Callback c) { callbacks.remove(c); }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Surface getSurface() { return null; }
		public Rect getSurfaceFrame() {
			Bitmap b = frame;
			return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
		}
		public android.graphics.Canvas lockCanvas() { return lockCanvas(null); }
		public android.graphics.Canvas lockCanvas(Rect dirty) {
			lock.lock();
			if (frame == null || !created) {
				lock.unlock();
				return null;
			}
			android.graphics.Canvas c = new android.graphics.Canvas(frame);
			if (dirty != null) {
				c.clipRect(dirty);
			}
			return c;
		}
		public void unlockCanvasAndPost(android.graphics.Canvas canvas) {
			frames++;
			lock.unlock();
		}
	}

	/** The game-center stand-in of this run. */
	public GameCenterServer server;
	private final List<Entry> stack = new ArrayList<Entry>();
	private final Map<MidletView, HostSurface> surfaces = new IdentityHashMap<MidletView, HostSurface>();
	private int width, height, toasts;
	private long lastPump;

	@Test
	public void run() throws Exception {
		String size = System.getProperty("size", "480x800");
		String script = System.getProperty("script");
		if (script == null || !new File(script).isFile()) {
			System.out.println(script == null ? "no script: give one with -Dscript=FILE" : "no script file " + script);
			return;
		}
		List<String> steps = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		String error = null;
		try {
			open(size);
			say("start " + size);
			for (String line : steps) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				error = attempt(line);
				say(error == null ? line : line + "  -- " + error);
				if (error != null) {
					break;
				}
			}
			if (error == null) {
				say("end of script");
			} else {
				System.out.println("stopped: " + error);
			}
		} finally {
			close();
		}
	}

	/**
	 * Starts the program as the start command does: a screen of SIZE (WxH), the game-center
	 * stand-in, the host's media info for the game's sounds, the launcher activity.
	 */
	public void open(String size) throws Exception {
		String[] wh = size.split("x");
		width = Integer.parseInt(wh[0].trim());
		height = Integer.parseInt(wh[1].trim());
		screen();
		// A device knows each sound's length from its file; Robolectric's MediaPlayer needs it given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		server = new GameCenterServer(serverPort(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", String.valueOf(server.getSecureProxyPort()));
		System.setProperty("javax.net.ssl.trustStore", GameCenterServer.trustStore());
		System.setProperty("javax.net.ssl.trustStorePassword", GameCenterServer.STORE_PASSWORD);
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).checkActivities(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		push(launch, -1);
		settle();
	}

	/** The port of the server the program names in its assets (dgc.properties), where the stand-in listens. */
	private static int serverPort() throws Exception {
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dgc.properties")) {
			p.load(in);
		}
		int port = java.net.URI.create(p.getProperty("server_url", "").trim()).getPort();
		return port > 0 ? port : GameCenterServer.DEFAULT_PORT;
	}

	/** Runs steps as a script does; the first that cannot be done fails with its reason. */
	public void steps(String... lines) {
		for (String line : lines) {
			String error = attempt(line);
			if (error != null) {
				throw new AssertionError(line + ": " + error);
			}
		}
	}

	/** Logs in through the form with NAME (the stand-in creates the account) and starts the game; without a form, goes on. */
	public void login(String name) throws Exception {
		if (!until(() -> !stack.isEmpty() && (find(top(), "登录") != null || signedIn()), 20000)) {
			throw new AssertionError("neither a login form nor a sign-in");
		}
		if (signedIn()) {
			return; // signed in with the token a former login stored
		}
		String[] texts = { name, "secret" };
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			View f = field(top(), i);
			int[] at = new int[2];
			f.getLocationOnScreen(at);
			steps("tap " + (at[0] + f.getWidth() / 2) + " " + (at[1] + f.getHeight() / 2), "text " + text);
		}
		steps("click 登录");
		if (!until(() -> find(top(), "开始游戏") != null, 10000)) {
			throw new AssertionError("the login did not succeed");
		}
		steps("click 开始游戏");
	}

	private boolean signedIn() {
		return com.talvetro.gc.DGCInternal.getInstance().isAuthorized() && !(front() instanceof com.talvetro.gamecenter.ui.LoginActivity);
	}

	/** Pumps the UI for up to MS ms of real time until the condition holds; whether it did. */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!stack.isEmpty() && !condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
			pump();
		}
		return !stack.isEmpty();
	}

	/** The last frame the game drew on its surface (a copy), or null. */
	public Bitmap frame() {
		for (HostSurface h : surfaces.values()) {
			if (h.created && h.frame != null) {
				h.lock.lock();
				try {
					return h.frame.copy(Bitmap.Config.ARGB_8888, false);
				} finally {
					h.lock.unlock();
				}
			}
		}
		return null;
	}

	/** The activity in front, or null when the program has ended. */
	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).act;
	}

	private String attempt(String line) {
		if (stack.isEmpty()) {
			return "the program has ended; steps are left";
		}
		try {
			return step(line.trim());
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return "bad argument (" + e.getMessage() + ")";
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return "the program threw " + e;
		}
	}

	/** Runs one step; null when it went, else what was wrong. */
	private String step(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "wait": {
			long ms = Long.parseLong(arg.trim());
			long end = System.currentTimeMillis() + ms;
			do {
				Thread.sleep(10);
				pump();
			} while (System.currentTimeMillis() < end && !stack.isEmpty());
			return null;
		}
		case "tap": {
			String[] xy = arg.trim().split("\\s+");
			int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
			if (x < 0 || y < 0 || x >= width || y >= height) {
				return "outside the " + width + "x" + height + " screen";
			}
			View root = under(x, y);
			Rect r = place(root);
			long t = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x - r.left, y - r.top, 0);
				root.dispatchTouchEvent(e);
				e.recycle();
				settle();
			}
			return null;
		}
		case "key":
		case "back": {
			int code = w[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + arg.trim().toUpperCase());
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				return "no Android key " + arg.trim();
			}
			View root = focused();
			long t = SystemClock.uptimeMillis();
			root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
			settle();
			root.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
			settle();
			return null;
		}
		case "text": {
			View f = focused().findFocus();
			if (!(f instanceof EditText)) {
				return "no text field has the focus";
			}
			EditText e = (EditText) f;
			e.getText().insert(Math.max(e.getSelectionEnd(), 0), arg);
			settle();
			return null;
		}
		case "click": {
			View v = find(top(), arg);
			if (v == null) {
				return "no view on the screen shows \"" + arg + "\"";
			}
			v.performClick();
			settle();
			return null;
		}
		case "shot": {
			if (!arg.trim().matches("[\\w.-]+")) {
				return "a shot needs a plain name";
			}
			File f = new File("target/shots/" + arg.trim() + ".png");
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				shot().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return null;
		}
		case "dgc": {
			String name = arg.trim().split("\\s+")[0];
			for (java.lang.reflect.Method m : com.talvetro.gamecenter.DGC.class.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				// the last argument takes the rest of the line, so a message may hold spaces
				String[] a = arg.trim().split("\\s+", types.length + 1);
				if (m.getName().equals(name) && java.lang.reflect.Modifier.isStatic(m.getModifiers())
						&& types.length == a.length - 1) {
					Object[] values = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						String v = a[i + 1];
						values[i] = types[i] == int.class ? (Object) Integer.parseInt(v)
								: types[i] == float.class ? (Object) Float.parseFloat(v)
								: types[i] == boolean.class ? (Object) Boolean.parseBoolean(v) : v;
					}
					System.out.println("dgc " + a[0] + " returned " + m.invoke(null, values));
					settle();
					return null;
				}
			}
			return "DGC has no public static method " + name + " with these arguments";
		}
		default:
			return "unknown step (steps: wait MS, tap X Y, key NAME, text STRING, click TEXT, back, shot NAME, dgc NAME ARG...)";
		}
	}

	private void say(String step) {
		StringBuilder s = new StringBuilder(step).append("  | ");
		if (stack.isEmpty()) {
			s.append("no activity (the program ended)");
		} else {
			s.append(front().getClass().getName());
			Displayable d = Display.current();
			if (d != null) {
				s.append("  displayable ").append(d.getClass().getName());
			}
			for (HostSurface h : surfaces.values()) {
				s.append("  frames ").append(h.frames);
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			s.append("  toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		System.out.println(s);
	}

	// ---- activities

	private void push(Intent intent, int requestCode) throws Exception {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (ri == null) {
				System.out.println("  (no activity on this machine answers " + intent + ")");
				return;
			}
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			intent.setComponent(cn);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException ex) {
			System.out.println("  (" + cn.getClassName() + " is not in the build)");
			return;
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.ctl.pause();
		}
		Entry e = new Entry();
		e.ctl = Robolectric.buildActivity(cls, intent);
		e.act = e.ctl.get();
		e.requestCode = requestCode;
		stack.add(e);
		// The device turns the screen for an activity that asks for it before an answer from the
		// network comes in; Robolectric's turn runs posted work, so the stand-in holds its answers.
		synchronized (server != null ? server : this) {
			e.ctl.create();
			orient(e);
		}
		e.ctl.start().postCreate(null).resume().visible().windowFocusChanged(true);
		if (below != null) {
			below.ctl.windowFocusChanged(false).stop();
			below.stopped = true;
		}
	}

	private void screen() {
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-" + (width > height ? "land" : "port") + "-mdpi");
	}

	/** The host turns the screen to the orientation the activity asks for, as a device does. */
	private void orient(Entry e) {
		int o = e.act.getRequestedOrientation();
		boolean port = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
		boolean land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		if ((port && width > height) || (land && height > width)) {
			int w = width;
			width = height;
			height = w;
			screen();
			e.ctl.configurationChange();
			e.act = e.ctl.get();
			System.out.println("  (the screen turns to " + width + "x" + height + " for " + e.act.getClass().getSimpleName() + ")");
		}
	}

	/** Starts what was started, pops what finished; until nothing changes. */
	private void manage() throws Exception {
		for (boolean changed = true; changed && !stack.isEmpty();) {
			changed = false;
			// an activity behind the front one (the one the SDK knows as current) may start one too
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				ShadowActivity.IntentForResult next = shadowOf(stack.get(i).act).getNextStartedActivityForResult();
				if (next != null) {
					shadowOf(stack.get(i).act).getNextStartedActivity();
					push(next.intent, next.requestCode);
					changed = true;
				}
			}
			if (changed) {
				continue;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.act.isFinishing()) {
					pop(i);
					changed = true;
					break;
				}
			}
		}
	}

	private void pop(int i) {
		Entry e = stack.remove(i);
		boolean wasFront = i == stack.size();
		if (wasFront && !e.stopped) {
			e.ctl.pause();
		}
		if (wasFront && !stack.isEmpty()) {
			Entry b = stack.get(stack.size() - 1);
			if (b.stopped) {
				b.ctl.restart();
				b.stopped = false;
			}
			if (e.requestCode >= 0) {
				ShadowActivity sa = shadowOf(e.act);
				shadowOf(b.act).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
			}
			orient(b);
			b.ctl.resume().windowFocusChanged(true);
		}
		if (!e.stopped) {
			e.ctl.stop();
		}
		hostSurfaces();
		e.ctl.destroy();
	}

	/** The program is closed as Android would: pause, stop and destroy, top first; the stand-in stops. */
	public void close() {
		while (!stack.isEmpty()) {
			Entry e = stack.remove(stack.size() - 1);
			try {
				if (!e.stopped) {
					e.ctl.pause().stop();
				}
				hostSurfaces();
				e.ctl.destroy();
			} catch (RuntimeException ex) {
				System.out.println("closing " + e.act.getClass().getName() + ": " + ex);
			}
		}
		hostSurfaces();
		shadowOf(Looper.getMainLooper()).idle();
		// A game's thread that goes on after its close (in its loading, or leaving a pause) ends with
		// MIDlet.notifyDestroyed, which finishes whichever AppCtrl is current then: wait until each
		// game's thread has ended or has rested in its pause for a second, so that it cannot end a
		// program started next in this JVM.
		long rested = System.currentTimeMillis();
		for (long end = rested + 20000; System.currentTimeMillis() < end && System.currentTimeMillis() - rested < 1000;) {
			if (gameRunning()) {
				rested = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			SystemClock.sleep(10);
		}
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Whether a game's thread runs other than in its pause. */
	private static boolean gameRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = java.util.Arrays.toString(stack);
			if (frames.contains("GreatCanvas.run(") && !frames.contains("GreatCanvas.verifyPause(")) {
				return true;
			}
		}
		return false;
	}

	// ---- time

	/** Lets posted UI work run, with the main looper's clock following real time. */
	private void pump() throws Exception {
		long now = System.currentTimeMillis();
		long dt = lastPump == 0 ? 0 : Math.min(now - lastPump, 1000);
		lastPump = now;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dt));
		manage();
		hostSurfaces();
	}

	private void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			pump();
		}
	}

	// ---- the host's part of the SurfaceView

	/** Gives each laid-out MidletView of a visible activity its surface, and takes it back when stopped. */
	private void hostSurfaces() {
		Set<MidletView> live = new HashSet<MidletView>();
		for (Entry e : stack) {
			if (!e.stopped && e.act.getWindow() != null) {
				collect(e.act.getWindow().getDecorView(), live);
			}
		}
		for (MidletView v : live) {
			HostSurface h = surfaces.get(v);
			if (h == null) {
				h = new HostSurface();
				h.addCallback(v);
				surfaces.put(v, h);
				v.surfHolder = h;
			}
			int w = v.getWidth(), ht = v.getHeight();
			Bitmap b = h.frame;
			if (h.created && b != null && b.getWidth() == w && b.getHeight() == ht) {
				continue;
			}
			h.lock.lock();
			try {
				h.frame = Bitmap.createBitmap(w, ht, Bitmap.Config.ARGB_8888);
			} finally {
				h.lock.unlock();
			}
			if (!h.created) {
				h.created = true;
				for (SurfaceHolder.Callback c : h.callbacks) {
					c.surfaceCreated(h);
				}
			}
			for (SurfaceHolder.Callback c : h.callbacks) {
				c.surfaceChanged(h, android.graphics.PixelFormat.RGBA_8888, w, ht);
			}
		}
		for (Map.Entry<MidletView, HostSurface> me : surfaces.entrySet()) {
			HostSurface h = me.getValue();
			if (h.created && !live.contains(me.getKey())) {
				h.created = false;
				for (SurfaceHolder.Callback c : h.callbacks) {
					c.surfaceDestroyed(h);
				}
			}
		}
	}

	private static void collect(View v, Set<MidletView> into) {
		if (v instanceof MidletView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
			into.add((MidletView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), into);
			}
		}
	}

	// ---- the screen in front

	/** The front activity's windows (its decor, then its dialogs and popups), bottom first. */
	private List<View> windows() {
		List<View> out = new ArrayList<View>();
		if (stack.isEmpty()) {
			return out;
		}
		Activity a = front();
		Set<IBinder> tokens = new HashSet<IBinder>();
		tokens.add(a.getActivityToken());
		tokens.add(a.getWindow().getDecorView().getWindowToken());
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View r : new ArrayList<View>(roots)) {
			if (r.getLayoutParams() instanceof WindowManager.LayoutParams
					&& tokens.contains(((WindowManager.LayoutParams) r.getLayoutParams()).token)
					&& r.getVisibility() == View.VISIBLE) {
				out.add(r);
				tokens.add(r.getWindowToken());
			}
		}
		if (out.isEmpty()) {
			out.add(a.getWindow().getDecorView());
		}
		return out;
	}

	private View top() {
		if (stack.isEmpty()) {
			throw new IllegalStateException("no activity is left");
		}
		List<View> w = windows();
		return w.get(w.size() - 1);
	}

	/** The window a touch at x, y goes to: the topmost touchable one that holds the point or takes every touch. */
	private View under(int x, int y) {
		List<View> w = windows();
		for (int i = w.size() - 1; i > 0; i--) {
			int f = flags(w.get(i));
			boolean modal = (f & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
			if ((f & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (modal || place(w.get(i)).contains(x, y))) {
				return w.get(i);
			}
		}
		return w.get(0);
	}

	/** The window keys and text go to: the topmost one that can take the focus (not a text handle or other popup). */
	private View focused() {
		List<View> w = windows();
		for (int i = w.size() - 1; i > 0; i--) {
			if ((flags(w.get(i)) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				return w.get(i);
			}
		}
		return w.get(0);
	}

	private static int flags(View root) {
		return root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).flags : 0;
	}

	/** Where a window lies on the screen. */
	private Rect place(View root) {
		Rect out = new Rect();
		int g = Gravity.TOP | Gravity.LEFT, x = 0, y = 0;
		if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			g = lp.gravity == 0 ? g : lp.gravity;
			x = lp.x;
			y = lp.y;
		}
		Gravity.apply(g, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height), x, y, out);
		return out;
	}

	private Bitmap shot() {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(out);
		c.drawColor(Color.BLACK);
		for (View root : windows()) {
			Rect r = place(root);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			c.save();
			c.translate(r.left, r.top);
			root.draw(c);
			HostWebView.draw(root, c);
			Set<MidletView> views = new HashSet<MidletView>();
			collect(root, views);
			for (MidletView v : views) {
				HostSurface h = surfaces.get(v);
				if (h != null && h.frame != null) {
					int[] at = new int[2];
					v.getLocationInWindow(at);
					h.lock.lock();
					try {
						c.drawBitmap(h.frame, at[0], at[1], null);
					} finally {
						h.lock.unlock();
					}
				}
			}
			c.restore();
		}
		return out;
	}

	/** The Nth text field from the top of the screen under V (the login adds its password field first). */
	private static View field(View v, int n) {
		List<View> all = new ArrayList<View>();
		fields(v, all);
		all.sort(java.util.Comparator.comparingInt(f -> {
			int[] at = new int[2];
			f.getLocationOnScreen(at);
			return at[1];
		}));
		return all.get(n);
	}

	private static void fields(View v, List<View> into) {
		if (v instanceof EditText && v.isShown()) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fields(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
	}
}
