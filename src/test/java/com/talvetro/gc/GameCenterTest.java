package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;

import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.jsonparser.ParserFactory;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GameCenterServer;

/**
 * The SDK's own request code against the game-center stand-in on the port of the URL the app
 * ships in assets/dgc.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	private GameCenterServer server;
	private Activity activity;
	private DGCInternal dgc;

	@Before
	public void setUp() throws Exception {
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream("src/main/assets/dgc.properties")) {
			p.load(in);
		}
		server = new GameCenterServer(java.net.URI.create(p.getProperty("server_url")).getPort(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dgc = DGCInternal.getInstance();
		// no stored token: signed out, the login screen is asked for
		dgc.initialize(activity, new DGCSettings("YOUR_APP_KEY", "YOUR_APP_SECRET"), null, false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper, where requests post their results, until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no answer from the request");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Login as LoginActivity does it: request token, its secret in the access-token-secret slot,
	 * authenticate with name and password, access token.
	 *
	 * @return "ok" or the failure reason
	 */
	private String signIn(final String name, final String password) throws InterruptedException {
		final String[] out = new String[1];
		final OAuthRequest[] req = new OAuthRequest[1];
		req[0] = new OAuthRequest(new OAuthRequest.OAuthDelegate() {
			public void onRetrieveRequestTokenSuccess(String token, String secret) {
				dgc.setAccessTokenSecret(secret);
				req[0].userLoginForAuthorizedRequestToken(token, name, password, 0);
			}

			public void onRetrieveRequestTokenFail(String reason) {
				out[0] = reason;
			}

			public void onAuthorizeRequestTokenSuccess(String token, String verifier) {
				req[0].retrieveAccessToken(token, verifier);
			}

			public void onAuthorizeRequestTokenFail(String reason) {
				out[0] = reason;
			}

			public void onRetrieveAccessTokenSuccess(String token, String secret) {
				dgc.setAccessToken(token);
				dgc.setAccessTokenSecret(secret);
				dgc.notifyAccessTokenReady(true);
				out[0] = "ok";
			}

			public void onRetrieveAccessTokenFail(String reason) {
				out[0] = reason;
			}
		});
		req[0].retrieveRequestToken();
		await(() -> out[0] != null);
		return out[0];
	}

	/** @return the leaderboards, or the failure reason */
	private Object listLeaderboards() throws InterruptedException {
		final Object[] out = new Object[1];
		Leaderboard.listLeaderboards("1", new Leaderboard.ListLeaderboardsCallback() {
			public void onSuccess(List<Leaderboard> leaderboards) {
				out[0] = leaderboards;
			}

			public void onFail(String reason) {
				out[0] = reason;
			}
		});
		await(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void signedInCallParsesIntoModels() throws Exception {
		assertEquals("ok", signIn("alice", "secret"));

		@SuppressWarnings("unchecked")
		List<Leaderboard> boards = (List<Leaderboard>) listLeaderboards();
		assertEquals(2, boards.size());
		assertEquals("com.dorredex.aow2.highscores.easy", boards.get(0).identifier);
		assertEquals("2", boards.get(1).id);
		assertEquals("1", boards.get(1).game.id);
	}

	/** A JSON null where a nested object may stand leaves that field null; the rest parses. */
	@Test
	public void aNullNestedObjectParsesAsNull() throws Exception {
		Leaderboard board = (Leaderboard) ParserFactory.createParser(ParserFactory.TYPE_LEADERBOARDS_SHOW,
				"{\"result\":{\"id\":\"7\",\"game\":null}}").parse();
		assertEquals("7", board.id);
		assertNull(board.game);
	}

	@Test
	public void refusalsReachOnFailWithTheServersError() throws Exception {
		assertEquals("ok", signIn("alice", "secret"));
		final String[] out = new String[1];
		Player.getPlayer("999", new Player.GetPlayerCallback() {
			public void onSuccess(Player player) {
				out[0] = "found";
			}

			public void onFail(String reason) {
				out[0] = reason;
			}
		});
		await(() -> out[0] != null);
		assertEquals("no such player", out[0]);

		// a known name with another password is refused, the account keeps its password
		assertTrue(signIn("alice", "guess").endsWith("wrong password"));
	}

	@Test
	public void requestsSignedWithAnotherSecretAreRefused() throws Exception {
		assertEquals("ok", signIn("bob", "pw"));
		String secret = dgc.getAccessTokenSecret();

		dgc.setAccessTokenSecret(secret + "x");
		assertEquals("invalid signature", listLeaderboards());

		dgc.setAccessTokenSecret(secret);
		assertTrue(listLeaderboards() instanceof List);
	}

	/**
	 * The next start finds the row LoginActivity stored, signs in with it and syncs the game's
	 * settings (the synchronizer fills the identifier maps and tells its delegate) before the app
	 * hears of the login.
	 */
	@Test
	public void storedTokenSignsInAndSyncsTheGamesSettings() throws Exception {
		assertEquals("ok", signIn("carol", "pw"));
		CryptUtils crypt = new CryptUtils("KEY_HERE");
		ContentValues values = new ContentValues();
		values.put("game_pkg", crypt.encrypt(activity.getPackageName()));
		values.put("player_id", crypt.encrypt("100"));
		values.put("access_token", crypt.encrypt(dgc.getAccessToken()));
		values.put("token_secret", crypt.encrypt(dgc.getAccessTokenSecret()));
		SQLiteHelper.getDb(activity).insert("tokens", null, values);
		String token = dgc.getAccessToken();

		final boolean[] loggedIn = new boolean[1];
		dgc.initialize(activity, new DGCSettings("YOUR_APP_KEY", "YOUR_APP_SECRET"), new DGCDelegate() {
			@Override
			public void onUserLoggedIn() {
				loggedIn[0] = true;
			}
		}, true);
		await(() -> loggedIn[0]);

		assertEquals(token, dgc.getAccessToken());
		assertEquals("100", dgc.getCurrentPlayer().id);
		assertEquals("1", dgc.getCurrentGame().id);
		assertEquals("2", dgc.parseLeaderboardIdentifier("com.dorredex.aow2.highscores.hard"));
		assertEquals("3", dgc.parseAchievementIdentifier("com.dorredex.aow2.achievement.generalofarmy"));
		assertEquals("tiantianfu", DevSettingsSynchronizer.getInstance().getPaymentMethods()[1].identifier);
	}
}
