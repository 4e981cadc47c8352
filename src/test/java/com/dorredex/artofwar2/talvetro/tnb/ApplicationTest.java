/*
 * Drives the launcher activity Application from end to end under Robolectric, against a
 * GameCenterServer listening on the port named in the shipped dgc.properties. LoginActivity is
 * built from the intent the app starts, and its form is filled and clicked by finding views by
 * hint or by text. Login success is judged by the product sync that the Synced payment delegate
 * records. Server answers arrive off the main thread, so the helper until polls a condition while
 * idling the main looper. Each test's screen qualifiers pick the variant, which is checked through
 * the package in Display.current()'s class name.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.ui.LoginActivity;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.SQLiteHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.GameCenterServer;

/**
 * The start path through the launcher activity: DGC.initialize opens the login or signs in with
 * the stored token, AppCtrl starts the variant for the screen, the game center stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	private GameCenterServer server;
	private ActivityController<Application> app;
	/**
	 * Filled only by Synced; a non-empty list means the sync that follows a login has answered.
	 */
	private final List<String> synced = new ArrayList<String>();

	@After
	public void tearDown() {
		// Both checks are needed because the unreachable-server test never calls serve, and a
		// failed setup may leave app unset.
		if (app != null) {
			app.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void loginFromTheFormReachesTheGame() throws Exception {
		serve();
		Activity login = launch();
		submit(login, "alice", "secret");
		startGame(login);

		assertTrue(DGC.isPlayerAuthenticated());
		assertEquals("[synced]", synced.toString());
		// A login from the form stores exactly one token row; the stored-token test relies on that
		// row to skip the form on the next start.
		assertEquals(1, SQLiteHelper.getDb(login).rawQuery("SELECT * FROM tokens", null).getCount());
		// The 480 by 800 screen gives variant 2, matching variantFor(480, 800).
		assertEquals("com.dorredex.artofwar2.s2.talvetro.tnb.GreatCanvas", Display.current().getClass().getName());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-port-mdpi")
	public void aStoredTokenSignsInByItself() throws Exception {
		serve();
		Activity login = launch();
		submit(login, "bob", "secret");
		startGame(login);
		String player = DGC.getCurrentPlayer().id;
		restart();

		// On the second start the stored token signs in, so no LoginActivity intent is queued.
		assertNull(shadowOf(app.get()).getNextStartedActivity());
		// The session and the sync arrive asynchronously after the restart, so both are polled
		// for.
		until(() -> DGCInternal.getInstance().getSession() != null && !synced.isEmpty());
		assertTrue(DGC.isPlayerAuthenticated());
		assertEquals(player, DGC.getCurrentPlayer().id);
		assertEquals("com.dorredex.artofwar2.s0.talvetro.tnb.GreatCanvas", Display.current().getClass().getName());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-port-mdpi")
	public void aWrongPasswordOrAnEmptyFieldShowsTheErrorAndStaysOnTheForm() throws Exception {
		serve();
		Activity login = launch();
		submit(login, "carol", "secret");
		startGame(login);
		// Logging out before the restart removes the way to sign in by itself, so the next start
		// opens the form again.
		DGC.logout();
		restart();

		login = opened();
		// The empty password is refused on the form, and its message is asserted right after
		// submit without polling.
		submit(login, "carol", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		submit(login, "carol", "wrong");
		// The wrong password needs the server's answer, so the toast is polled for.
		until(() -> ShadowToast.getTextOfLatestToast().endsWith("(32)"));
		assertFalse(login.isFinishing());
		assertNotNull(withHint(login.getWindow().getDecorView(), "密码"));
		assertFalse(DGC.isPlayerAuthenticated());
	}

	@Test
	public void anUnreachableServerEndsTheLoginAndTheGameGoesOn() throws Exception {
		// Without serve nothing listens on the port. The login then ends by itself and the game
		// still starts, in variant 0 on the default screen.
		Activity login = launch();

		assertTrue(login.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(16)"));
		assertFalse(DGC.isPlayerAuthenticated());
		assertEquals("com.dorredex.artofwar2.s0.talvetro.tnb.GreatCanvas", Display.current().getClass().getName());
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi")
	public void theActivitysLifecycleReachesTheGame() throws Exception {
		final List<String> heard = new ArrayList<String>();
		AppCtrl.ApplicationStatusListener listener = new AppCtrl.ApplicationStatusListener() {
			public void onStart() {
				heard.add("start");
			}

			public void onStop() {
				heard.add("stop");
			}
		};
		// The 480 by 320 landscape screen gives variant 1.
		app = Robolectric.buildActivity(Application.class).setup();
		assertEquals("com.dorredex.artofwar2.s1.talvetro.tnb.GreatCanvas", Display.current().getClass().getName());
		// The listener is added after setup, so only the stop and start of the second cycle are
		// heard. Pause alone only sets bStatePause and reports nothing to listeners.
		AppCtrl.addApplicationStatusListener(listener);
		try {
			app.pause();
			assertTrue(AppCtrl.bStatePause);
			app.stop().start().resume();
			assertFalse(AppCtrl.bStatePause);
			assertEquals("[stop, start]", heard.toString());
		} finally {
			AppCtrl.removeApplicationStatusListener(listener);
		}
	}

	// ---- helpers

	/** The stand-in on the port of the URL the app ships. */
	private void serve() throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/dgc.properties")) {
			p.load(in);
		}
		// Only the port of server_url is used, so the server listens where the app's own
		// configuration sends its requests.
		server = new GameCenterServer(URI.create(p.getProperty("server_url")).getPort(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
		server.start();
	}

	/** Starts the program and returns the login it opens, once it has its first answer. */
	private Activity launch() throws Exception {
		// The delegate is set before setup so that the sync started at login reaches it.
		PaymentAPI.getInstance().setDelegate(new Synced());
		app = Robolectric.buildActivity(Application.class).setup();
		return opened();
	}

	private Activity opened() throws Exception {
		// Robolectric only records the started intent, so the login activity is built here from
		// that intent. Reading it with getNextStartedActivity also consumes it.
		Intent intent = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		final Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Either the login has already ended (no server) or the form with its password field is on
		// screen.
		until(() -> login.isFinishing() || withHint(login.getWindow().getDecorView(), "密码") != null);
		return login;
	}

	private void restart() {
		app.pause().stop().destroy();
		// Cleared so that waits after the restart see only the new run's sync.
		synced.clear();
		app = Robolectric.buildActivity(Application.class).setup();
	}

	private static void submit(Activity login, String name, String password) {
		View root = login.getWindow().getDecorView();
		((EditText) withHint(root, "用户名/手机号码")).setText(name);
		((EditText) withHint(root, "密码")).setText(password);
		showing(root, "登录").performClick();
		// Idling the main looper runs the click handler and whatever it posts before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the success screen and presses its start button, which ends the login. */
	private void startGame(Activity login) throws Exception {
		final View root = login.getWindow().getDecorView();
		// Waits for both the start button and the sync, so the assertions that follow do not race
		// the login's callbacks.
		until(() -> showing(root, "开始游戏") != null && !synced.isEmpty());
		showing(root, "开始游戏").performClick();
		assertTrue(login.isFinishing());
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Allows 15 seconds in 20 ms sleeps. Each round idles the main looper, so callbacks posted
		// by background work get run.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View showing(View v, String text) {
		return find(v, text, false);
	}

	private static View withHint(View v, String hint) {
		return find(v, hint, true);
	}

	/**
	 * Searches depth first, children before the view itself, and returns the first match. In hint
	 * mode only an EditText counts, so a label with the same text is skipped.
	 */
	private static View find(View v, String text, boolean hint) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, hint);
				if (f != null) {
					return f;
				}
			}
		}
		if (v instanceof TextView) {
			CharSequence s = hint ? ((TextView) v).getHint() : ((TextView) v).getText();
			if (s != null && text.equals(s.toString()) && (!hint || v instanceof EditText)) {
				return v;
			}
		}
		return null;
	}

	/** Hears the product sync that the program's onUserLoggedIn starts. */
	private final class Synced implements PaymentDelegate {
		/**
		 * Only the two sync callbacks record anything; purchase and consume callbacks are never
		 * expected here.
		 */
		public void onProductsSynced(List<PayableProduct> products) {
			synced.add("synced");
		}

		public void onProductsSyncFailed(PaymentError error) {
			synced.add("failed " + error.getErrorMessage());
		}

		public void onProductPurchased(PayableProduct product) {
		}

		public void onProductPurchaseFailed(PayableProduct product, PaymentError error) {
		}

		public void onProductConsumed(PayableProduct product) {
		}

		public void onProductConsumeFailed(PayableProduct product, PaymentError error) {
		}
	}
}
