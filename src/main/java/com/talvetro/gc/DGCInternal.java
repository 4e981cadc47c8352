/*
 * A single shared instance from getInstance, which initialize must fill before most calls work.
 * initialize clears earlier state, then either restores the encrypted token of this package from
 * the tokens table and verifies it with the server, or opens LoginActivity. After verification the
 * account parts are kept, a session starts, and settings sync runs; sync completion tells the
 * delegate of the login. Developer identifiers map to server ids through mProperties, mirrored in
 * SharedPreferences. Game-facing calls check token readiness and those ids before sending, and
 * toasts and dialogs go through mHandler to the main thread.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Options;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.ui.LoginActivity;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gamecenter.ui.ScoreActivity;
import com.talvetro.gamecenter.ui.SinaPostMessageDialog;
import com.talvetro.gamecenter.ui.SinaWeiboLoginDialog;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's engine behind DGC: settings and context, the request pool, the OAuth tokens (kept
 * encrypted in the "tokens" table between runs), the session, the signed-in player with the
 * game, options, security and Sina binding, and the maps from developer identifiers to server
 * ids.
 */
public class DGCInternal {

	private static final String TAG = "DGCInternal";

	/**
	 * Returned as is by getSDKVersion.
	 */
	private static final String SDK_VERSION = "1.0";

	/** Asset holding the settings the app ships, such as the API base URL. */
	private static final String SETTINGS_ASSET = "dgc.properties";
	/**
	 * Property name looked up in SETTINGS_ASSET by readServerUrl.
	 */
	private static final String KEY_SERVER_URL = "server_url";

	/** Key of the stored tokens; LoginActivity writes them with the same key. */
	private static final String TOKEN_KEY = "KEY_HERE";

	/**
	 * The SharedPreferences file that mirrors mProperties, reloaded by loadProperties on
	 * initialize.
	 */
	private static final String PREFS_PROPERTIES = "dgc_properties";
	/**
	 * Holds the fallback device id that getDeviceId draws when ANDROID_ID is empty.
	 */
	private static final String PREFS_DEVICE = "dgc_device";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Products, leaderboards and achievements share one map, so each kind of key carries its own
	 * prefix to keep them apart.
	 */
	private static final String PREFIX_PRODUCT = "P_";

	/**
	 * Used as both core and maximum size. With an unbounded queue, extra requests wait instead of
	 * starting more threads.
	 */
	private static final int POOL_SIZE = 4;

	/**
	 * Told when the signed-in player's data changed, e.g. after a profile update.
	 */
	public interface PlayerListener {
		void onPlayerChanged(Player player);
	}

	private static DGCInternal sInstance;

	private final ThreadPoolExecutor mPoolExecutor;
	/**
	 * Bound to the main looper, so toasts and dialogs may be requested from request threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Context mAppContext;
	private Activity mCurrActivity;
	private DGCSettings mSettings;
	private DGCDelegate mDelegate;
	private ResourceLoader mResourceLoader;
	private String mServerUrl;
	private String mChannelIdentifier;

	/**
	 * These are volatile because request threads read them while the UI thread and callbacks write
	 * them.
	 */
	private volatile String mAccessToken;
	private volatile String mAccessTokenSecret;
	private volatile boolean mAccessTokenReady;
	private volatile boolean mAuthorized;
	private volatile Session mSession;

	private Player mCurrentPlayer;
	private Game mCurrentGame;
	private Options mCurrentOptions;
	private Security mCurrentSecurity;
	private Sina mCurPlayerSinaInfo;
	private UpdateInfo mUpdateInfo;
	private Intent mSubmitIntent;

	/**
	 * Guarded by its own monitor; every access below synchronizes on it.
	 */
	private final HashMap<String, String> mProperties = new HashMap<String, String>();
	private final ArrayList<PlayerListener> mPlayerListeners = new ArrayList<PlayerListener>();

	private DGCInternal() {
		mPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private int mCount;

					// synchronized because the pool may create threads concurrently, and mCount
					// must give each one a distinct number.
					public synchronized Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "DGCRequest-" + (++mCount));
						// Daemon threads do not keep the process alive on their own.
						thread.setDaemon(true);
						return thread;
					}
				});
		// Lets even core threads end after 30 idle seconds, so an idle SDK holds no threads.
		mPoolExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Lazy creation inside a synchronized method, so concurrent first calls still get one
	 * instance.
	 */
	public static synchronized DGCInternal getInstance() {
		if (sInstance == null) {
			sInstance = new DGCInternal();
		}
		return sInstance;
	}

	/**
	 * Takes the app's settings and context, reads the shipped settings and signs in: with a token
	 * stored by an earlier login of this game by itself, else through LoginActivity.
	 *
	 * @param restoreToken
	 *            when true, a token stored by an earlier login of this game is used
	 */
	public void initialize(Activity activity, DGCSettings settings, DGCDelegate delegate, boolean restoreToken) {
		mCurrActivity = activity;
		mAppContext = activity.getApplicationContext();
		mSettings = settings;
		mDelegate = delegate;
		mResourceLoader = new ResourceLoader(mAppContext);
		// Needs mAppContext, which is set above, as do the loader and loadProperties.
		mServerUrl = readServerUrl(mAppContext);
		mChannelIdentifier = mResourceLoader.readChannelIdentifier();
		loadProperties();
		// Clears state left by an earlier initialize before a token is restored or a login starts.
		signOut();
		// loadStoredToken runs only when restoreToken is true; when it finds nothing, the login
		// opens.
		if (restoreToken && loadStoredToken()) {
			signInWithStoredToken();
		} else {
			showLogin();
		}
	}

	private void showLogin() {
		Activity activity = mCurrActivity;
		// Before initialize, or after a null setCurrActivity, nothing opens.
		if (activity != null) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/**
	 * The stored token's sign-in, as LoginActivity's after a login: the account, the session and
	 * the game's settings, then the delegate hears of it. A token the server refuses is deleted
	 * and the login opens; while the server cannot be reached it is kept.
	 */
	private void signInWithStoredToken() {
		Account.verifyAccount(new Account.AccountCallback() {
			public void onSuccess(Account account) {
				// The account parts are stored before notifyAuthorized, so isAuthorized never
				// holds while the player is still missing.
				setCurrentPlayer(account.player);
				setCurrentGame(account.game);
				setCurrentOptions(account.options);
				setCurrentSecurity(account.security);
				setCurPlayerSinaInfo(account.sina);
				notifyAuthorized(true);

				// The session and the sync start together. A failed session is only logged, and
				// the delegate's login callback depends on the sync, not on the session.
				Account.startSession(new Account.SessionCallBack() {
					public void onSuccess(Session session) {
						setSession(session);
					}

					public void onFail(String reason) {
						Log.e(TAG, "session not started: " + reason);
					}
				});
				DevSettingsSynchronizer synchronizer = DevSettingsSynchronizer.getInstance();
				// Registered before the sync calls, so their outcome reaches this delegate.
				// onSyncFailed does not tell the game's delegate.
				synchronizer.prepareDelegate(new DevSettingsSynchronizer.SyncDelegate() {
					public void onSyncFailed(String reason, int errorCode) {
						Log.e(TAG, "Sync settings failed, code: " + errorCode);
					}

					public void onSyncCompleted() {
						notifyLoggedIn();
					}

					public void onSyncSucceeded() {
						notifyLoggedIn();
					}
				});
				synchronizer.syncAchievements();
				synchronizer.syncChallengeModes();
				synchronizer.syncLeaderboards();
				synchronizer.syncPaymentMethods();
			}

			public void onFail(String reason) {
				// A failure counts as a refusal only while a network is up. Offline, the stored
				// token survives for the next start, but the toast shows either way.
				if (isServerReachable()) {
					clearAccessToken();
					signOut();
					showLogin();
				}
				makeErrorToast("无法获取当前用户信息", 0x40);
			}
		});
	}

	private void notifyLoggedIn() {
		if (mDelegate != null) {
			mDelegate.onUserLoggedIn();
		}
	}

	/**
	 * Forgets the token, the session and the player in memory, and the player's Sina token.
	 */
	private void signOut() {
		OAuthConstant.getInstance().clearToken();
		// Readiness drops before the token is nulled, so callers that test isAccessTokenReady
		// first, as reportScore does, stop sending.
		notifyAccessTokenReady(false);
		setAccessToken(null);
		setAccessTokenSecret(null);
		notifyAuthorized(false);
		mSession = null;
		mCurrentPlayer = null;
		mCurrentGame = null;
		mCurrentOptions = null;
		mCurrentSecurity = null;
		mCurPlayerSinaInfo = null;
	}

	private static String readServerUrl(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(SETTINGS_ASSET);
			Properties properties = new Properties();
			properties.load(in);
			String url = properties.getProperty(KEY_SERVER_URL);
			// A missing asset key or a blank value gives null, and getServerUrl then returns null.
			if (url == null || url.trim().length() == 0) {
				Log.e(TAG, KEY_SERVER_URL + " missing in assets/" + SETTINGS_ASSET);
				return null;
			}
			url = url.trim();
			// Ensures exactly one trailing slash is present for joining paths. For example,
			// "host/api" becomes "host/api/", and "host/api/" stays as it is.
			return url.endsWith("/") ? url : url + "/";
		} catch (IOException e) {
			Log.e(TAG, "cannot read assets/" + SETTINGS_ASSET, e);
			return null;
		} finally {
			// The finally block closes the stream on every path, including the early returns.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void setCurrActivity(Activity activity) {
		mCurrActivity = activity;
	}

	public DGCDelegate getDelegate() {
		return mDelegate;
	}

	public Context getApplicationConext() {
		return mAppContext;
	}

	public ThreadPoolExecutor getPoolExecutor() {
		return mPoolExecutor;
	}

	public String getConsumerKey() {
		// Both key and secret are null before initialize.
		return mSettings != null ? mSettings.getAppKey() : null;
	}

	public String getConsumerSecret() {
		return mSettings != null ? mSettings.getAppSecret() : null;
	}

	/**
	 * @return the API base URL from the shipped settings, ending with "/"; null before initialize
	 */
	public String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * @return the content of assets/channel.txt, or null when the app ships none
	 */
	public String getChannelIdentifier() {
		return mChannelIdentifier;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * @return the platform's ANDROID_ID, or else an id drawn once and kept in the preferences
	 */
	public String getDeviceId() {
		if (mAppContext == null) {
			return null;
		}
		// ANDROID_ID is preferred; the stored UUID is used only when it is null or empty.
		String id = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = mAppContext.getSharedPreferences(PREFS_DEVICE, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so later calls, even after a restart, read the same id.
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * @return the screen size in pixels as "widthxheight", e.g. "480x800"
	 */
	public String getResolutionAsString() {
		if (mAppContext == null) {
			return null;
		}
		DisplayMetrics metrics = mAppContext.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/**
	 * @return whether a network connection is up, the precondition of reaching the server
	 */
	public boolean isServerReachable() {
		if (mAppContext == null) {
			return false;
		}
		try {
			ConnectivityManager manager = (ConnectivityManager) mAppContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			// A null manager or no active network counts as unreachable.
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			// Without the network-state permission the state is unknown; requests will tell.
			return true;
		}
	}

	/**
	 * @return the drawable from the app's resources, or null before initialize or when missing
	 */
	public Drawable getDrawable(int id) {
		return mResourceLoader != null ? mResourceLoader.getDrawable(id) : null;
	}

	public void makeToast(final String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows msg with the code of the failed step appended, e.g. "msg (16)".
	 */
	public void makeErrorToast(String msg, int code) {
		showToast(msg + " (" + code + ")", Toast.LENGTH_LONG);
	}

	private void showToast(final String msg, final int duration) {
		final Context context = mAppContext;
		// Before initialize, or for a null message, the toast is dropped silently.
		if (context == null || msg == null) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	// ---- identifier maps ----

	private void loadProperties() {
		// Only String values are copied into mProperties; entries of other types are ignored.
		Map<String, ?> all = mAppContext.getSharedPreferences(PREFS_PROPERTIES, Context.MODE_PRIVATE).getAll();
		synchronized (mProperties) {
			for (Map.Entry<String, ?> entry : all.entrySet()) {
				if (entry.getValue() instanceof String) {
					mProperties.put(entry.getKey(), (String) entry.getValue());
				}
			}
		}
	}

	/**
	 * Keeps key=value, also in the preferences so it survives restarts.
	 */
	public void setPropertyString(String key, String value) {
		// The memory copy updates first and the preferences afterwards; before initialize, only
		// memory is changed.
		synchronized (mProperties) {
			mProperties.put(key, value);
		}
		if (mAppContext != null) {
			mAppContext.getSharedPreferences(PREFS_PROPERTIES, Context.MODE_PRIVATE).edit()
					.putString(key, value).commit();
		}
	}

	private String getPropertyString(String key) {
		synchronized (mProperties) {
			return mProperties.get(key);
		}
	}

	/**
	 * @return the server id of the product with this identifier, or null when not synced
	 */
	public String parseProductIdentifier(String identifier) {
		// For example, "coin100" is looked up as "P_coin100".
		return identifier == null ? null : getPropertyString(PREFIX_PRODUCT + identifier);
	}

	/**
	 * @return the server id of the game's leaderboard with this identifier, or null when unknown
	 */
	public String parseLeaderboardIdentifier(String identifier) {
		return identifier == null ? null : getPropertyString(DevSettingsSynchronizer.PREFIX_LEADERBOARD + identifier);
	}

	/**
	 * @return the server id of the game's achievement with this identifier, or null when unknown
	 */
	public String parseAchievementIdentifier(String identifier) {
		return identifier == null ? null : getPropertyString(DevSettingsSynchronizer.PREFIX_ACHIEVEMENT + identifier);
	}

	// ---- tokens and authorization ----

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		mAccessTokenSecret = accessTokenSecret;
	}

	/**
	 * @return whether requests are signed with the access token
	 */
	public boolean isAccessTokenReady() {
		return mAccessTokenReady;
	}

	public void notifyAccessTokenReady(boolean ready) {
		mAccessTokenReady = ready;
	}

	public boolean isAuthorized() {
		return mAuthorized;
	}

	public void notifyAuthorized(boolean authorized) {
		mAuthorized = authorized;
	}

	public Session getSession() {
		return mSession;
	}

	public void setSession(Session session) {
		mSession = session;
	}

	/**
	 * Makes the token of the latest stored login of this game current and ready.
	 *
	 * @return whether such a token was found
	 */
	public boolean loadStoredToken() {
		String[] row = null;
		try {
			SQLiteDatabase db = SQLiteHelper.getDb(mAppContext);
			CryptUtils crypt = new CryptUtils(TOKEN_KEY);
			String pkg = mAppContext.getPackageName();
			// Newest rows come first, so the latest login of this package wins and the loop stops
			// at the first match.
			Cursor cursor = db.rawQuery("SELECT game_pkg, access_token, token_secret FROM tokens ORDER BY rowid DESC", null);
			try {
				while (row == null && cursor.moveToNext()) {
					// game_pkg is stored encrypted, so each row is decrypted to compare. Rows of
					// other packages, or rows that decrypt to null, do not match.
					if (pkg.equals(crypt.decrypt(cursor.getString(0)))) {
						// A token that fails to decrypt leaves row[0] null, which then counts as
						// no token found.
						row = new String[] { crypt.decrypt(cursor.getString(1)), crypt.decrypt(cursor.getString(2)) };
					}
				}
			} finally {
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.e(TAG, "cannot read stored tokens", e);
		}
		// Only the token is required; a null secret is still accepted.
		if (row == null || row[0] == null) {
			return false;
		}
		setAccessToken(row[0]);
		setAccessTokenSecret(row[1]);
		notifyAccessTokenReady(true);
		return true;
	}

	/**
	 * Deletes the stored tokens of this game, so the next start asks for a login again.
	 */
	public void clearAccessToken() {
		if (mAppContext == null) {
			return;
		}
		try {
			SQLiteDatabase db = SQLiteHelper.getDb(mAppContext);
			CryptUtils crypt = new CryptUtils(TOKEN_KEY);
			String pkg = mAppContext.getPackageName();
			ArrayList<String> rows = new ArrayList<String>();
			// Matching rowids are collected first and deleted only after the cursor closes.
			Cursor cursor = db.rawQuery("SELECT rowid, game_pkg FROM tokens", null);
			try {
				while (cursor.moveToNext()) {
					if (pkg.equals(crypt.decrypt(cursor.getString(1)))) {
						rows.add(cursor.getString(0));
					}
				}
			} finally {
				cursor.close();
			}
			for (String rowId : rows) {
				db.delete("tokens", "rowid=?", new String[] { rowId });
			}
		} catch (SQLiteException e) {
			Log.e(TAG, "cannot clear stored tokens", e);
		}
	}

	/**
	 * Ends the login on the server, deletes the stored tokens of this game, forgets the token and
	 * the player, and tells the delegate.
	 */
	public void logout() {
		// The server logout is sent only with a ready token, and it is not awaited. Local clearing
		// always follows.
		if (mAccessTokenReady && mAccessToken != null) {
			new OAuthRequest(null).requestLogout(getDeviceId(), mAccessToken);
		}
		// Order: the stored rows go first, then the memory state, then the delegate hears of it.
		clearAccessToken();
		signOut();
		if (mDelegate != null) {
			mDelegate.onUserLoggedOut();
		}
	}

	// ---- current player, game and settings ----

	public Player getCurrentPlayer() {
		return mCurrentPlayer;
	}

	public void setCurrentPlayer(Player player) {
		mCurrentPlayer = player;
	}

	/**
	 * Copies player into the current player, so holders of the current player see the change.
	 */
	public void copyPlayer(Player player) {
		if (player == null) {
			return;
		}
		// With no current player the given object is adopted itself. Otherwise its fields are
		// copied into the held object, so existing references to it stay current.
		if (mCurrentPlayer == null) {
			mCurrentPlayer = player;
		} else {
			mCurrentPlayer.shallowCopy(player);
		}
	}

	public void addPlayerListener(PlayerListener listener) {
		synchronized (mPlayerListeners) {
			// Adding the same listener twice keeps one entry.
			if (!mPlayerListeners.contains(listener)) {
				mPlayerListeners.add(listener);
			}
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		synchronized (mPlayerListeners) {
			mPlayerListeners.remove(listener);
		}
	}

	public void notifyPlayerChanged(Player player) {
		PlayerListener[] listeners;
		synchronized (mPlayerListeners) {
			// Listeners are called on a snapshot outside the lock, so a listener may add or remove
			// listeners during its callback.
			listeners = mPlayerListeners.toArray(new PlayerListener[mPlayerListeners.size()]);
		}
		for (PlayerListener listener : listeners) {
			listener.onPlayerChanged(player);
		}
	}

	public Game getCurrentGame() {
		return mCurrentGame;
	}

	public void setCurrentGame(Game game) {
		mCurrentGame = game;
	}

	public void setCurrentOptions(Options options) {
		mCurrentOptions = options;
	}

	public void copyOptions(Options options) {
		if (options == null) {
			return;
		}
		if (mCurrentOptions == null) {
			mCurrentOptions = options;
		} else {
			mCurrentOptions.shallowCopy(options);
		}
	}

	public Security getCurrentSecurity() {
		return mCurrentSecurity;
	}

	public void setCurrentSecurity(Security security) {
		mCurrentSecurity = security;
	}

	public Sina getCurPlayerSinaInfo() {
		return mCurPlayerSinaInfo;
	}

	public void setCurPlayerSinaInfo(Sina sina) {
		mCurPlayerSinaInfo = sina;
	}

	public void copySina(Sina sina) {
		if (sina == null) {
			return;
		}
		if (mCurPlayerSinaInfo == null) {
			mCurPlayerSinaInfo = sina;
		} else if (mCurPlayerSinaInfo != sina) {
			mCurPlayerSinaInfo.shallowCopy(sina);
		}
	}

	/**
	 * @return the client update information, or null when none is known
	 */
	public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	/**
	 * @return the activity to open after a login instead of the login's success screen, or null
	 */
	public Intent getSubmitIntent() {
		return mSubmitIntent;
	}

	// ---- game-facing calls ----

	/**
	 * Posts score to the game's leaderboard with this developer identifier. Nothing is sent
	 * before a login or for an identifier the leaderboard sync did not bring.
	 */
	public void reportScore(int score, String leaderboardIdentifier) {
		// The id is null until the leaderboard sync has stored it, and also for a null identifier.
		String id = parseLeaderboardIdentifier(leaderboardIdentifier);
		if (!mAccessTokenReady || id == null) {
			Log.e(TAG, "score not reported, unknown leaderboard or no login: " + leaderboardIdentifier);
			return;
		}
		HighScore.postHighScore(id, score, null);
	}

	/**
	 * Sets the player's progress (percent, 1.0 = done) on the game's achievement with this
	 * developer identifier. Nothing is sent before a login or for an unknown identifier.
	 */
	public void updateAchievement(final float percent, String achievementIdentifier) {
		final String id = parseAchievementIdentifier(achievementIdentifier);
		if (!mAccessTokenReady || id == null) {
			Log.e(TAG, "achievement not updated, unknown achievement or no login: " + achievementIdentifier);
			return;
		}
		new UpdateRequest() {
			@Override
			public String getPath() {
				return "playerachievements/update";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("achievement_id", id);
				// For example, 0.5f is sent as "0.5".
				data.put("percent", String.valueOf(percent));
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERACHIEVEMENTS_UPDATE;
			}

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFail(String error) {
				Log.e(TAG, "achievement update failed: " + error);
			}
		}.makeRequest();
	}

	// ---- the dashboard's screens still missing ----

	private static void noScreen(String what) {
		Log.w(TAG, what + ": its screens are not in this build yet");
	}

	/**
	 * Opens the dashboard (Profile) over the activity in front on a tab or view; before sign-in the
	 * login instead.
	 */
	public void openDashboard(int view, String arg) {
		Activity activity = mCurrActivity;
		// Requires both the authorized flag and a player; otherwise the login opens instead.
		if (!isAuthorized() || getCurrentPlayer() == null) {
			showLogin();
		} else if (activity != null) {
			// Profile reads the view and arg from these extras. When no activity is held, nothing
			// opens.
			activity.startActivity(new Intent(activity, Profile.class).putExtra(Profile.EXTRA_VIEW, view)
					.putExtra(Profile.EXTRA_ARG, arg));
		}
	}

	public void showDashboard() {
		openDashboard(Profile.TAB_HOME, null);
	}

	/**
	 * Opens the leaderboard with this developer identifier, translated through the ids the
	 * leaderboard sync cached.
	 *
	 * @return whether it could: false for an identifier the sync did not bring, or before sign-in
	 */
	public boolean showLeaderboard(String leaderboardIdentifier) {
		String id = parseLeaderboardIdentifier(leaderboardIdentifier);
		// Returns false without opening anything, so the caller knows the leaderboard was not
		// shown.
		if (id == null || !isAuthorized()) {
			Log.e(TAG, "leaderboard not shown, unknown leaderboard or no login: " + leaderboardIdentifier);
			return false;
		}
		openDashboard(Profile.VIEW_LEADERBOARD, id);
		return true;
	}

	public void showLeaderboards() {
		openDashboard(Profile.VIEW_LEADERBOARDS, null);
	}

	public void showAchievements() {
		openDashboard(Profile.VIEW_ACHIEVEMENTS, null);
	}

	public void showChallenges() {
		openDashboard(Profile.VIEW_CHALLENGES, null);
	}

	/** The challenge the player began in the dashboard, which finishChallenge ends. */
	private Challenge mBegunChallenge;

	/**
	 * Keeps the challenge the player began, so that the game's finishChallenge ends it.
	 */
	public void setBegunChallenge(Challenge challenge) {
		mBegunChallenge = challenge;
	}

	/**
	 * Ends the challenge that was begun with the game's result (Challenge.WIN, LOST or DRAW) and
	 * shows it in ScoreActivity. Without a begun challenge nothing is sent.
	 */
	public void finishChallenge(final int code) {
		// Captured so a setBegunChallenge call during the request does not change what is sent or
		// cleared.
		final Challenge begun = mBegunChallenge;
		if (begun == null) {
			Log.e(TAG, "no challenge begun to finish with " + code);
			return;
		}
		new UpdateRequest() {
			@Override
			public String getPath() {
				return "challenges/update";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("challenge_id", begun.id);
				data.put("result", String.valueOf(code));
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_CHALLENGES_UPDATE;
			}

			@Override
			public void onSuccess(Object result) {
				// Clears only if the challenge is still the one sent, so a newer begun challenge
				// survives.
				if (mBegunChallenge == begun) {
					mBegunChallenge = null;
				}
				Activity activity = mCurrActivity;
				if (activity != null) {
					activity.startActivity(new Intent(activity, ScoreActivity.class).putExtra("challenge",
							(Challenge) result));
				}
			}

			@Override
			public void onFail(String error) {
				// On failure mBegunChallenge is kept, so finishChallenge can be called again with
				// it.
				makeToast("挑战结果提交失败: " + error);
			}
		}.makeRequest();
	}

	/**
	 * Opens the dashboard on its payment screen: the coin balance, recharge and the payment history.
	 */
	public void showPaymentDashboard() {
		openDashboard(Profile.VIEW_PAYMENT, null);
	}

	/**
	 * Opens SinaPostMessageDialog with msg over the activity in front; sending posts the text to the
	 * player's Sina account. Without a Sina token, from this run's Sina login or the player's
	 * binding, SinaWeiboLoginDialog first asks for the account, which is then bound to the player.
	 */
	public void postSinaWeiboMsg(final String msg) {
		final Activity activity = mCurrActivity;
		if (activity == null) {
			return;
		}
		// Dialogs must be built on the main thread, and this method may be called from any thread.
		mHandler.post(new Runnable() {
			public void run() {
				final OAuthConstant oac = OAuthConstant.getInstance();
				Sina sina = getCurPlayerSinaInfo();
				// The binding's tokens are used only when OAuthConstant holds no Sina token yet.
				if (!oac.isAccessTokenReady() && sina != null && sina.sinaToken != null && sina.sinaSecret != null) {
					oac.setCurWeibo(SinaWeiboProx.APITYPE, sina.sinaToken, sina.sinaSecret);
				}
				if (oac.isAccessTokenReady()) {
					showSinaPostMessage(activity, msg);
					return;
				}
				final SinaWeiboLoginDialog login = new SinaWeiboLoginDialog(activity);
				login.setPositiveBtnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A name or password that is empty after trimming gets a toast. Otherwise
						// the untrimmed values are sent.
						if ("".equals(login.getUserName().trim())) {
							makeToast("用户名不能为空");
							return;
						}
						if ("".equals(login.getPassword().trim())) {
							makeToast("密码不能为空");
							return;
						}
						// Selecting the Sina API first is what lets getOauthRequest be cast to
						// SinaWeiboOauthRequest.
						oac.setCurWeibo(SinaWeiboProx.APITYPE);
						((SinaWeiboOauthRequest) oac.getOauthRequest()).retrieveAccessTokenByXAuth(login.getUserName(),
								login.getPassword(), new BaseOauthRequest.AccessTokenCallback() {
									public void onRetrieveAccessTokenSuccess(String token, String secret) {
										login.dismiss();
										// The new token is bound to the player before the post
										// dialog opens.
										oac.bindSinaAccount(null);
										showSinaPostMessage(activity, msg);
									}

									public void onRetrieveAccessTokenFail(String reason) {
										makeToast(reason);
									}
								});
					}
				});
				login.show();
			}
		});
	}

	private void showSinaPostMessage(Activity activity, String msg) {
		final SinaPostMessageDialog dialog = new SinaPostMessageDialog(activity, msg);
		dialog.setPositiveBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the text as edited in the dialog, through the weibo that OAuthConstant
				// currently holds.
				OAuthConstant.getInstance().getCurWeibo().postMessage(dialog.getMessage(),
						new SocialProx.PostMessageCallback() {
							public void onSuccess() {
								// The dialog closes only on success; on failure it stays open with
								// a toast so the post can be retried.
								dialog.dismiss();
								makeToast("发送成功");
								if (mDelegate != null) {
									mDelegate.onSinaStatusUpdated();
								}
							}

							public void onFail(String reason) {
								makeToast(reason);
							}
						});
			}
		});
		dialog.show();
	}
}
