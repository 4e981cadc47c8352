/*
 * Stand-in for the social network's open API (Sina Weibo, the host SinaWeiboProx.baseURL names),
 * run on this machine by the tests and the start command. It is not part of the app. The
 * game-center stand-in (GameCenterServer) is the HTTP proxy the app's requests for that host go
 * through, and it hands them here.
 *
 * OAuth 1.0: request token, the authorize page (a form for name and password that sends the browser
 * on to the callback with the verifier), access token, and xAuth (x_auth_mode=client_auth with
 * x_auth_username and x_auth_password in the Authorization header). Each request's HMAC-SHA1
 * signature is checked over METHOD&enc(url)&enc(the sorted k=enc(v) of the header's oauth_ and
 * x_auth_ fields and the request's fields), keyed enc(consumer secret)&enc(token secret).
 *
 * Accounts: the first login of a name creates its user, a wrong password is refused (403). It holds
 * the users, who follows whom (friendships/create adds a follow) and the statuses posted, and
 * answers account/verify_credentials, statuses/update, statuses/upload (multipart), users/show,
 * friendships/create, statuses/friends and friends/ids from them. A token it does not know is
 * refused with error 40072. It also holds the publisher's account that SinaWeiboProx.DREAMSKY_ID
 * names, which a login follows.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.GameCenterServer.Refusal;

public class SinaWeiboServer {

	public static final String HOST = "api.t.sina.com.cn";
	/** The name of the publisher's account, as SinaWeiboProx.DREAMSKY_ID gives it. */
	public static final String PUBLISHER = "YOUR_WEIBO_UID";

	public static final class User {
		public final long id;
		public final String name;
		final String password;
		public final List<Long> follows = new ArrayList<Long>();
		public final List<Status> statuses = new ArrayList<Status>();

		User(long id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	public static final class Status {
		public final String text;
		/** The uploaded picture's part name and bytes, or null. */
		public final String picName;
		public final byte[] pic;
		final Date created = new Date();

		Status(String text, String picName, byte[] pic) {
			this.text = text;
			this.picName = picName;
			this.pic = pic;
		}
	}

	static final class Token {
		String token, secret, verifier, callback;
		User user;
	}

	private final String consumerKey;
	private final String consumerSecret;
	private final SecureRandom random = new SecureRandom();
	/** uids have ten digits, beyond the int range, as the network's do. */
	private long nextId = 3000000001L;
	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<Long, User> usersById = new HashMap<Long, User>();
	private final Map<String, Token> requestTokens = new HashMap<String, Token>();
	private final Map<String, Token> accessTokens = new HashMap<String, Token>();

	public SinaWeiboServer(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		createUser(PUBLISHER, null);
	}

	/** The user of this name, or null. */
	public synchronized User user(String name) {
		return usersByName.get(name);
	}

	// ------------------------------------------------------------------ dispatch

	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			readParams(ex, params, files);
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			synchronized (this) {
				if (path.startsWith("oauth/")) {
					oauth(ex, path, params);
					return;
				}
				send(ex, 200, "application/json; charset=utf-8", GameCenterServer.json(api(ex, path, params, files)));
			}
		} catch (Refusal r) {
			send(ex, r.status, "application/json; charset=utf-8", GameCenterServer.json(GameCenterServer.obj("error",
					r.getMessage(), "error_code", r.status, "request", ex.getRequestURI().getPath())));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.getResponseBody().close();
	}

	/** Query, url-encoded form and the text parts of a multipart body into params; file parts into files. */
	private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
			throws IOException {
		form(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		byte[] body = out.toByteArray();
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void form(String s, Map<String, String> m) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body at its boundary: a part with a filename is a file. */
	static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String content = part.substring(end + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	// ------------------------------------------------------------------ OAuth 1.0 and xAuth

	private void oauth(HttpExchange ex, String path, Map<String, String> p) throws Refusal, IOException {
		Map<String, String> h = GameCenterServer.authorization(ex);
		switch (path) {
		case "oauth/request_token": {
			verify(ex, h, p, null);
			Token t = newToken();
			t.callback = p.containsKey("oauth_callback") ? p.get("oauth_callback") : h.get("oauth_callback");
			requestTokens.put(t.token, t);
			send(ex, 200, "text/plain; charset=utf-8", "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret
					+ "&oauth_callback_confirmed=true");
			return;
		}
		case "oauth/authorize": {
			Token t = requestTokens.get(p.get("oauth_token"));
			if (t == null) {
				throw new Refusal(401, "unknown request token");
			}
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				send(ex, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"authorize\">"
						+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + t.token + "\"/>"
						+ "账号：<input name=\"userId\"/><br/>密码：<input name=\"passwd\" type=\"password\"/><br/>"
						+ "<input type=\"submit\" value=\"授权\"/></form></body></html>");
				return;
			}
			t.user = login(p.get("userId"), p.get("passwd"));
			t.verifier = String.valueOf(100000 + random.nextInt(900000));
			String callback = t.callback == null ? "oob" : t.callback;
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + t.token + "&oauth_verifier=" + t.verifier);
			send(ex, 302, "text/plain; charset=utf-8", "");
			return;
		}
		case "oauth/access_token": {
			User user;
			if ("client_auth".equals(h.get("x_auth_mode"))) {
				verify(ex, h, p, null);
				user = login(h.get("x_auth_username"), h.get("x_auth_password"));
			} else {
				Token rt = requestTokens.get(h.get("oauth_token"));
				if (rt == null || rt.user == null) {
					throw new Refusal(401, "request token not authorized");
				}
				verify(ex, h, p, rt.secret);
				String verifier = p.containsKey("oauth_verifier") ? p.get("oauth_verifier") : h.get("oauth_verifier");
				if (!rt.verifier.equals(verifier)) {
					throw new Refusal(401, "wrong verifier");
				}
				requestTokens.remove(rt.token);
				user = rt.user;
			}
			Token at = newToken();
			at.user = user;
			accessTokens.put(at.token, at);
			send(ex, 200, "text/plain; charset=utf-8", "oauth_token=" + at.token + "&oauth_token_secret=" + at.secret
					+ "&user_id=" + user.id);
			return;
		}
		default:
			throw new Refusal(404, "unknown path " + path);
		}
	}

	/** The user of the name; its first login creates it; a wrong password is refused. */
	private User login(String name, String password) throws Refusal {
		if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
			throw new Refusal(400, "name and password required");
		}
		User u = usersByName.get(name);
		if (u == null) {
			return createUser(name, password);
		}
		if (!password.equals(u.password)) {
			throw new Refusal(403, "wrong name or password");
		}
		return u;
	}

	private User createUser(String name, String password) {
		User u = new User(nextId++, name, password);
		usersByName.put(name, u);
		usersById.put(u.id, u);
		return u;
	}

	private Token newToken() {
		Token t = new Token();
		t.token = GameCenterServer.randomString(random);
		t.secret = GameCenterServer.randomString(random);
		return t;
	}

	/** Checks the consumer key and the signature of the request, signed with the token secret. */
	private void verify(HttpExchange ex, Map<String, String> header, Map<String, String> params, String tokenSecret)
			throws Refusal {
		if (!consumerKey.equals(header.get("oauth_consumer_key"))) {
			throw new Refusal(401, "unknown consumer");
		}
		if (!signature(ex.getRequestMethod(), GameCenterServer.requestUrl(ex), header, params, consumerSecret, tokenSecret)
				.equals(header.get("oauth_signature"))) {
			throw new Refusal(401, "invalid signature");
		}
	}

	/**
	 * The HMAC-SHA1 signature of a request: the header's fields (but the signature and realm) and
	 * the request's fields, each value percent-encoded, sorted by name.
	 */
	public static String signature(String method, String url, Map<String, String> header, Map<String, String> params,
			String consumerSecret, String tokenSecret) {
		return GameCenterServer.hmac(GameCenterServer.enc(consumerSecret) + "&" + GameCenterServer.enc(tokenSecret),
				baseString(method, url, header, params));
	}

	public static String baseString(String method, String url, Map<String, String> header, Map<String, String> params) {
		Map<String, String> all = new TreeMap<String, String>(params);
		all.putAll(header);
		all.remove("oauth_signature");
		all.remove("realm");
		StringBuilder norm = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			norm.append(norm.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(GameCenterServer.enc(e.getValue()));
		}
		return method.toUpperCase() + "&" + GameCenterServer.enc(url) + "&" + GameCenterServer.enc(norm.toString());
	}

	// ------------------------------------------------------------------ API

	private Object api(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> files) throws Refusal {
		Map<String, String> h = GameCenterServer.authorization(ex);
		Token at = accessTokens.get(h.get("oauth_token"));
		if (at == null) {
			throw new Refusal(401, "40072: the access token is not valid");
		}
		verify(ex, h, p, at.secret);
		User me = at.user;
		if (!consumerKey.equals(p.get("source"))) {
			throw new Refusal(400, "source missing");
		}
		String name = path.replaceAll("\\.json$", "");
		switch (name.replaceAll("/[^/]+$", "/")) {
		case "users/show/":
			return userJson(find(name.substring("users/show/".length())));
		case "friendships/create/": {
			User other = find(name.substring("friendships/create/".length()));
			if (other == me || me.follows.contains(other.id)) {
				throw new Refusal(400, "already followed");
			}
			me.follows.add(other.id);
			return userJson(other);
		}
		default:
		}
		switch (name) {
		case "account/verify_credentials":
			return userJson(me);
		case "statuses/update":
		case "statuses/upload": {
			String text = p.get("status");
			if (text == null || text.trim().isEmpty()) {
				throw new Refusal(400, "status empty");
			}
			byte[] pic = files.get("pic");
			if (name.equals("statuses/upload") && pic == null) {
				throw new Refusal(400, "pic missing");
			}
			Status s = new Status(text, pic == null ? null : "pic", pic);
			me.statuses.add(s);
			return statusJson(me, s);
		}
		case "statuses/friends": {
			int count = number(p.get("count"), 20);
			int start = Math.max(number(p.get("cursor"), -1) - 1, 0);
			List<Object> users = new ArrayList<Object>();
			for (int i = start; i < me.follows.size() && users.size() < count; i++) {
				users.add(userJson(usersById.get(me.follows.get(i))));
			}
			int next = start + users.size() < me.follows.size() ? start + users.size() + 1 : 0;
			return GameCenterServer.obj("users", users, "next_cursor", next, "previous_cursor", start > 0 ? start + 1 : 0);
		}
		case "friends/ids": {
			int count = number(p.get("count"), 5000);
			return GameCenterServer.obj("ids", new ArrayList<Long>(me.follows.subList(0, Math.min(count,
					me.follows.size()))), "next_cursor", 0, "previous_cursor", 0);
		}
		default:
			throw new Refusal(404, "unknown path " + path);
		}
	}

	/** A user by id, or by name. */
	private User find(String idOrName) throws Refusal {
		User u = usersByName.get(idOrName);
		if (u == null && idOrName.matches("\\d+")) {
			u = usersById.get(Long.parseLong(idOrName));
		}
		if (u == null) {
			throw new Refusal(400, "no such user " + idOrName);
		}
		return u;
	}

	private static int number(String s, int otherwise) throws Refusal {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(400, "not a number: " + s);
		}
	}

	private Map<String, Object> userJson(User u) {
		int followers = 0;
		for (User o : usersById.values()) {
			followers += o.follows.contains(u.id) ? 1 : 0;
		}
		return GameCenterServer.obj("id", u.id, "name", u.name, "screen_name", u.name, "profile_image_url", "",
				"gender", "n", "description", "", "location", "", "url", "", "followers_count", followers,
				"friends_count", u.follows.size(), "statuses_count", u.statuses.size(), "favourites_count", 0);
	}

	private Map<String, Object> statusJson(User u, Status s) {
		Map<String, Object> m = GameCenterServer.obj("id", u.statuses.size(), "text", s.text, "created_at", s.created,
				"user", userJson(u));
		if (s.pic != null) {
			m.put("pic_size", s.pic.length);
		}
		return m;
	}
}
