/*
 * Describes the account resource in two ways. getResourceClass tells the JSON parser how to create
 * an Account and fill its nested player, game, options, security and sina objects. The static
 * methods send requests and pass the parsed result to the caller's callback. verifyAccount uses a
 * JsonRequest, while the session, profile and security calls go through UpdateRequest;
 * updateProfile and updateSecurity share one private helper that casts the result to
 * PlayerOptions. Any callback may be null, and the result is then discarded.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.HashMap;

/**
 * The signed-in account as the server knows it from the access token: the player, the game the
 * consumer key belongs to, the player's options and security, and the Sina binding (null when
 * none). The static calls act on this account.
 */
public class Account extends Property {
	public static final String CLASS_NAME = "Account";
	private static final long serialVersionUID = -5327712098413546880L;
	private static final String PLAYER = "player";
	private static final String GAME = "game";
	private static final String OPTIONS = "options";
	private static final String SECURITY = "security";
	private static final String SINA = "sina";

	public Player player;

	public Game game;

	public Options options;

	public Security security;

	public Sina sina;

	/**
	 * onFail comes from RequestCallback; each callback adds the onSuccess shape that its request
	 * returns.
	 */
	public interface AccountCallback extends RequestCallback {
		public void onSuccess(Account account);
	}

	public interface SessionCallBack extends RequestCallback {
		public void onSuccess(Session session);
	}

	public interface UpdateAccountCallback extends RequestCallback {
		public void onSuccess(PlayerOptions playerOptions);
	}

	/**
	 * 帐号检测: checks the access token and loads the account behind it.
	 */
	public static void verifyAccount(final AccountCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ACCOUNT_VERIFY_CREDENTIALS;
			}

			@Override
			public String getPath() {
				return "account/verify_credentials";
			}

			@Override
			public HashMap<String, String> getData() {
				// Null means the request carries no parameters of its own.
				return null;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((Account) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * 获取会话: starts a session for this account.
	 */
	public static void startSession(final SessionCallBack cb) {
		new UpdateRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ACCOUNT_SESSION;
			}

			@Override
			public String getPath() {
				return "account/session";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((Session) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * 更新个人资料: sends each modification as a form field, e.g. {"nickname": "abc"}.
	 */
	public static void updateProfile(final HashMap<String, String> modifications,
			final UpdateAccountCallback cb) {
		// The keys of modifications are sent as they are; an empty map still issues the request.
		update("account/update_profile", modifications, cb);
	}

	/**
	 * Changes the account's security settings, confirmed by the account's password. A null email
	 * or phone and a paySecurityRequired of -1 leave that setting as it is; otherwise 0 turns the
	 * payment password off and 1 turns it on.
	 */
	public static void updateSecurity(String password, String email, String phone,
			int paySecurityRequired, final UpdateAccountCallback cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The password is put in unconditionally, and the optional fields only when given; for
		// example, email "a@b" with phone null and -1 sends just password and email.
		params.put("password", password);
		if (email != null) {
			params.put("email", email);
		}
		if (phone != null) {
			params.put("phone", phone);
		}
		if (paySecurityRequired != -1) {
			params.put("pay_security_required", String.valueOf(paySecurityRequired));
		}
		update("account/update_security", params, cb);
	}

	private static void update(final String path, final HashMap<String, String> params,
			final UpdateAccountCallback cb) {
		new UpdateRequest() {

			@Override
			public int getParserType() {
				// Profile and security updates share this parser type, which is why both callbacks
				// receive PlayerOptions.
				return 99;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((PlayerOptions) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Builds the parser metadata on every call. The factory creates an empty Account, and each
	 * NestedProperty, keyed by its JSON field name, reads or writes one field by casting the
	 * target to Account.
	 */
	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Account.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Account();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		// NestedProperty carries the class of the nested value so the parser knows what to build;
		// the setter's cast fails if a different Property type is supplied.
		properties.put(PLAYER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property res) {
				return ((Account) res).player;
			}

			@Override
			public void set(Property res, Property value) {
				((Account) res).player = (Player) value;
			}
		});
		properties.put(GAME, new NestedProperty(Game.class) {

			@Override
			public Property get(Property res) {
				return ((Account) res).game;
			}

			@Override
			public void set(Property res, Property value) {
				((Account) res).game = (Game) value;
			}
		});
		properties.put(OPTIONS, new NestedProperty(Options.class) {

			@Override
			public Property get(Property res) {
				return ((Account) res).options;
			}

			@Override
			public void set(Property res, Property value) {
				((Account) res).options = (Options) value;
			}
		});
		properties.put(SECURITY, new NestedProperty(Security.class) {

			@Override
			public Property get(Property res) {
				return ((Account) res).security;
			}

			@Override
			public void set(Property res, Property value) {
				((Account) res).security = (Security) value;
			}
		});
		properties.put(SINA, new NestedProperty(Sina.class) {

			@Override
			public Property get(Property res) {
				return ((Account) res).sina;
			}

			@Override
			public void set(Property res, Property value) {
				((Account) res).sina = (Sina) value;
			}
		});
		return pc;
	}
}
