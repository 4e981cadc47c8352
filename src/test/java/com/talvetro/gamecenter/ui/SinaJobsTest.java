package com.talvetro.gamecenter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dorredex.artofwar2.talvetro.tnb.Application;
import com.dorredex.artofwar2.talvetro.tnb.Start;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOAuthUtils;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.GameCenterServer;
import stubs.SinaWeiboServer;

/**
 * The social network's jobs through the program (Application, LoginActivity, DGC, the dashboard)
 * against its stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinaJobsTest {

	private Start program;
	/** The game-center stand-in of a test without the program. */
	private GameCenterServer server;
	private SinaWeiboServer sina;
	private final String[] result = new String[1];

	/** Starts the program as the start command does. */
	private void open() throws Exception {
		program = new Start();
		program.open("480x800");
		sina = program.server.sina;
	}

	/** Only the stand-ins, the game-center one as the proxy for the social network's host. */
	private void standIns() throws Exception {
		server = new GameCenterServer(0, "YOUR_APP_KEY", "YOUR_APP_SECRET");
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		sina = server.sina;
	}

	@After
	public void close() {
		if (program != null) {
			program.close();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the step as soon as it can be done (its view shows), within ms. */
	private void when(String step, long ms) throws Exception {
		assertTrue(step, program.until(() -> {
			try {
				program.steps(step);
				return true;
			} catch (AssertionError e) {
				return false;
			}
		}, ms));
	}

	/** Name and password into the Sina form (LoginActivity's or SinaWeiboLoginDialog's at 480x800), then its Login button. */
	private void sinaForm(String name, String password, String login) {
		program.steps("tap 190 186", "text " + name, "tap 190 239", "text " + password, "tap " + login);
	}

	/** The game-center login with NAME, on to the game. */
	private void login(String name) throws Exception {
		program.login(name);
		assertTrue("the game is in front", program.until(() -> program.front() instanceof Application, 10000));
	}

	/** The signed-in player's FIELD on the game-center stand-in. */
	private <T> T player(String field) {
		synchronized (program.server) {
			Map<String, Object> accounts = ReflectionHelpers.getField(program.server, "accountsById");
			return ReflectionHelpers.getField(accounts.get(DGCInternal.getInstance().getCurrentPlayer().id), field);
		}
	}

	private List<SinaWeiboServer.Status> statuses(String name) {
		synchronized (sina) {
			return sina.user(name).statuses;
		}
	}

	/** Whether the request's callback came within 5 s, the main looper running meanwhile. */
	private boolean answered() throws Exception {
		if (program != null) {
			return program.until(() -> result[0] != null, 5000);
		}
		for (long end = System.currentTimeMillis() + 5000; result[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result[0] != null;
	}

	@Test
	public void updateSinaStatusAsksForTheAccountWithoutATokenThenPostsTheMessage() throws Exception {
		open();
		login("carol");
		program.steps("dgc updateSinaStatus hello world", "wait 300");
		sinaForm("carol", "pw", "55 309");
		when("click 发送新浪微博", 5000);
		assertTrue(program.until(() -> !statuses("carol").isEmpty(), 3000));
		assertEquals("hello world", statuses("carol").get(0).text);
		assertTrue("the account is bound to the player", program.until(() -> player("sinaId") != null, 3000));

		// with the token the dialog opens at once
		program.steps("dgc updateSinaStatus second one");
		when("click 发送新浪微博", 3000);
		assertTrue(program.until(() -> statuses("carol").size() == 2, 3000));
		assertEquals("second one", statuses("carol").get(1).text);
	}

	/**
	 * The Sina login (a wrong password refused) reaches the game with the player, and the dashboard
	 * binds the account, lists the accounts it follows and invites one.
	 */
	@Test
	public void sinaLoginReachesTheGameAndTheDashboardBindsListsAndInvitesItsSinaFriends() throws Exception {
		open();
		// the name's first login (through the program's xAuth exchange) creates it with this password
		program.steps("wait 2000");
		new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("bob", "secret", accessToken());
		assertTrue(answered());
		when("click 新浪微博帐号登录", 20000);
		sinaForm("bob", "wrong", "45 312");
		assertTrue("the form stays", program.until(() -> program.front() instanceof LoginActivity, 3000));
		program.steps("wait 1000");
		assertNull("no player yet", DGCInternal.getInstance().getCurrentPlayer());
		sinaForm("bob", "secret", "45 312");
		when("click 开始游戏", 10000);
		assertTrue(program.until(() -> program.front() instanceof Application, 10000));

		long id = sina.user("bob").id;
		assertEquals(String.valueOf(id), player("sinaId"));
		assertEquals("bob", DGCInternal.getInstance().getCurrentPlayer().nickname);
		long publisher = sina.user(SinaWeiboServer.PUBLISHER).id;
		assertTrue("the publisher is followed", program.until(() -> {
			synchronized (sina) {
				return sina.user("bob").follows.contains(publisher);
			}
		}, 3000));
		assertTrue("its friends reach the game centre",
				program.until(() -> ((List<?>) player("importedFriends")).contains("sina:" + publisher), 3000));

		program.steps("dgc showDashboard", "wait 500", "click 朋友", "wait 500", "tap 240 66", "wait 300", "tap 240 133",
				"wait 300");
		sinaForm("bob", "secret", "55 309");
		when("click " + SinaWeiboServer.PUBLISHER, 5000);
		assertNotNull("the token is bound", player("sinaToken"));
		assertEquals(id, DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId);
		program.steps("tap 240 80");
		when("click 确定", 3000);
		assertTrue("the invitation is posted", program.until(() -> !statuses("bob").isEmpty(), 3000));
		assertTrue(statuses("bob").get(0).text.contains("@" + SinaWeiboServer.PUBLISHER));
	}

	@Test
	public void theAuthorizePageBindsTheAccountForTheFriendsOfSearchFriendsFromSns() throws Exception {
		open();
		login("erin");
		program.steps("dgc showDashboard", "wait 500");
		Profile profile = (Profile) program.front();
		new SearchFriendsFromSnsView(profile).bringSelfToFront();
		view(profile).mRoot.findViewById(1).performClick(); // its Sina row
		WebView web = ((SocialAuthenticateView) view(profile)).mWebView;
		assertTrue("the authorize page is loaded", program.until(() -> shadowOf(web).getLastLoadedUrl() != null, 3000));

		// the page's form, as a browser sends it, leads to the callback with the verifier
		String url = shadowOf(web).getLastLoadedUrl();
		String token = url.substring(url.indexOf("oauth_token=") + 12);
		assertTrue(fetch(url).contains("name=\"passwd\""));
		HttpURLConnection c = (HttpURLConnection) new URL(SinaWeiboProx.baseURL + "oauth/authorize").openConnection(proxy());
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(("oauth_token=" + token + "&userId=erin&passwd=pw").getBytes(StandardCharsets.UTF_8));
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		assertTrue(callback.contains(SinaWeiboOAuthUtils.CALLBACK));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		assertTrue("the friends list follows", program.until(() -> view(profile) instanceof SinaFriendListView, 5000));
		assertEquals(String.valueOf(sina.user("erin").id), player("sinaId"));
	}

	// ---- rules

	/**
	 * The base string and signature SinaWeiboOAuthUtils makes over the values it is given (the
	 * status encoded, as SinaWeiboProx puts it) are those the stand-in checks over the header and
	 * the fields sent; a name and password with reserved characters are signed encoded.
	 */
	@Test
	public void theOAuthBaseStringAndSignatureAreTheOnesTheStandInChecks() throws Exception {
		standIns();
		SinaWeiboOAuthUtils utils = new SinaWeiboOAuthUtils();
		String url = SinaWeiboProx.baseURL + "statuses/update.json";
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("oauth_consumer_key", SinaWeiboProx.CONSUMER_KEY);
		header.put("oauth_token", "tok");
		header.put("oauth_signature_method", "HMAC-SHA1");
		header.put("oauth_timestamp", "1300000000");
		header.put("oauth_nonce", "-42");
		header.put("oauth_version", "1.0");
		HashMap<String, String> signed = new HashMap<String, String>(header);
		signed.put("source", SinaWeiboProx.CONSUMER_KEY);
		signed.put("status", SinaWeiboOAuthUtils.encode("a b*~/é"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("source", SinaWeiboProx.CONSUMER_KEY);
		fields.put("status", "a b*~/é");
		assertEquals(SinaWeiboServer.baseString("POST", url, header, fields), utils.generate("POST", url, signed));
		assertEquals("POST&http%3A%2F%2Fapi.t.sina.com.cn%2Fstatuses%2Fupdate.json&oauth_consumer_key%3DYOUR_CONSUMER_KEY"
				+ "%26oauth_nonce%3D-42%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1300000000"
				+ "%26oauth_token%3Dtok%26oauth_version%3D1.0%26source%3DYOUR_CONSUMER_KEY%26status%3Da%2520b%252A~%252F%25C3%25A9",
				utils.generate("POST", url, signed));
		assertEquals(SinaWeiboServer.signature("POST", url, header, fields, SinaWeiboProx.CONSUMER_SECRET, "sec"),
				utils.sign("POST", url, signed, SinaWeiboProx.CONSUMER_SECRET, "sec"));

		new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("bob@example.com", "p%ss word", accessToken());
		assertTrue(answered());
		assertEquals("ok", result[0]);
		assertNotNull(sina.user("bob@example.com"));
	}

	/** statuses/upload sends the fields and the picture as the parts of a multipart body. */
	@Test
	public void anUploadSendsTheFieldsAndThePictureAsMultipartParts() throws Exception {
		standIns();
		new SinaWeiboOauthRequest().retrieveAccessTokenByXAuth("frank", "pw", accessToken());
		assertTrue(answered());
		byte[] pic = new byte[300];
		for (int i = 0; i < pic.length; i++) {
			pic[i] = (byte) (i * 7);
		}
		result[0] = null;
		new SinaWeiboProx().postMessageWithPic("看 picture", pic, new SocialProx.PostMessageCallback() {
			public void onSuccess() {
				result[0] = "ok";
			}

			public void onFail(String reason) {
				result[0] = reason;
			}
		});
		assertTrue(answered());
		assertEquals("ok", result[0]);
		SinaWeiboServer.Status s = statuses("frank").get(0);
		assertEquals("看 picture", s.text);
		assertArrayEquals(pic, s.pic);
	}

	/**
	 * A token the social network refuses (error 40072) fails the call and unbinds the player's
	 * Sina account on the game centre, as SinaWeiboBaseRequest does: its binding state is cleared.
	 */
	@Test
	public void aRefusedTokenFailsTheCallAndUnbindsThePlayersSinaAccount() throws Exception {
		open();
		when("click 新浪微博帐号登录", 20000);
		sinaForm("gina", "pw", "45 312");
		when("click 开始游戏", 10000);
		assertTrue(program.until(() -> program.front() instanceof Application, 10000));
		String id = String.valueOf(sina.user("gina").id);
		assertEquals(id, player("sinaId"));

		OAuthConstant.getInstance().setCurWeibo("sina", "revoked", "revoked");
		result[0] = null;
		OAuthConstant.getInstance().getCurWeibo().currentUser(new SocialProx.GetUserCallback() {
			public void onSuccess(User user) {
				result[0] = "ok";
			}

			public void onFail(String reason) {
				result[0] = reason;
			}
		});
		assertTrue(answered());
		assertEquals("授权失败，请稍候再试！", result[0]);
		assertTrue("unbound", program.until(() -> DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId == 0, 3000));
		assertNull("on the game centre too", player("sinaId"));
		assertNull(DGCInternal.getInstance().getCurPlayerSinaInfo().sinaToken);
		assertTrue(!DGCInternal.getInstance().getCurrentPlayer().isSinaBinded);
	}

	private static AbstractView view(Profile profile) {
		return profile.getViewStrategy().getCurrentView();
	}

	private BaseOauthRequest.AccessTokenCallback accessToken() {
		result[0] = null;
		return new BaseOauthRequest.AccessTokenCallback() {
			public void onRetrieveAccessTokenSuccess(String token, String secret) {
				result[0] = "ok";
			}

			public void onRetrieveAccessTokenFail(String reason) {
				result[0] = reason;
			}
		};
	}

	private Proxy proxy() {
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", program.server.getPort()));
	}

	private String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
