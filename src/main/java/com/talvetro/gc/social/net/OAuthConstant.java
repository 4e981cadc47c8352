/*
 * A process-wide holder for the selected social network. setCurWeibo picks the SocialProx and
 * BaseOauthRequest pair, and the OAuth tokens kept here are read by bindSinaAccount when it binds.
 * A network must be selected first: with none selected, followDreamSky and importSinaFriends
 * return silently and bindSinaAccount fails its callback. The selection is guarded by this
 * object's lock; the tokens are not.
 */
package com.talvetro.gc.social.net;

import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前选用的社交网络及其OAuth tokens（与游戏中心自身的tokens分开保存）
 */
public class OAuthConstant {

	/** 导入好友时一次读取的数量 */
	private static final String IMPORT_FRIENDS_COUNT = "200";

	/**
	 * Created lazily under the class lock in getInstance and never replaced.
	 */
	private static OAuthConstant sInstance;

	private String mCurWeibo;
	private SocialProx mProx;
	private BaseOauthRequest mOauthRequest;

	/**
	 * Volatile, so a token written on one thread is visible to reads on any other thread without
	 * the lock.
	 */
	private volatile String mAccessToken;
	private volatile String mAccessTokenSecret;
	private String mRequestToken;
	private String mRequestTokenSecret;

	private OAuthConstant() {
	}

	public static synchronized OAuthConstant getInstance() {
		if (sInstance == null) {
			sInstance = new OAuthConstant();
		}
		return sInstance;
	}

	/**
	 * 选定社交网络，目前支持 SinaWeiboProx.APITYPE（"sina"）
	 */
	public synchronized void setCurWeibo(String type) {
		// Choosing the same type again keeps the existing proxy and OAuth request, so any state
		// they hold survives; null always resets both. An unknown type is stored but gives no
		// proxy, and repeating that type is then a no-op.
		if (type == null || !type.equals(mCurWeibo)) {
			mCurWeibo = type;
			if (SinaWeiboProx.APITYPE.equals(type)) {
				mProx = new SinaWeiboProx();
				mOauthRequest = new SinaWeiboOauthRequest();
			} else {
				mProx = null;
				mOauthRequest = null;
			}
		}
	}

	/**
	 * 选定社交网络，并以已有的access token及secret作为当前tokens
	 */
	public void setCurWeibo(String type, String accessToken, String accessTokenSecret) {
		// The tokens are stored whether or not the type changed, and they replace any tokens held
		// before.
		setCurWeibo(type);
		mAccessToken = accessToken;
		mAccessTokenSecret = accessTokenSecret;
	}

	/**
	 * @return 当前社交网络的接口，未选定时为null
	 */
	public synchronized SocialProx getCurWeibo() {
		return mProx;
	}

	/**
	 * @return 当前社交网络的OAuth流程，未选定时为null
	 */
	public synchronized BaseOauthRequest getOauthRequest() {
		return mOauthRequest;
	}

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

	public void setRequestToken(String requestToken) {
		mRequestToken = requestToken;
	}

	public void setRequestTokenSecret(String requestTokenSecret) {
		mRequestTokenSecret = requestTokenSecret;
	}

	/**
	 * Only the tokens go; the selected network and its proxy stay in place.
	 */
	public void clearToken() {
		mAccessToken = null;
		mAccessTokenSecret = null;
		mRequestToken = null;
		mRequestTokenSecret = null;
	}

	public boolean isAccessTokenReady() {
		// Both access parts are needed; the request tokens play no part here.
		return mAccessToken != null && mAccessTokenSecret != null;
	}

	/**
	 * 关注游戏发行方的官方微博
	 */
	public void followDreamSky() {
		SocialProx prox = getCurWeibo();
		if (prox != null) {
			// createFriendship takes no callback, so success or failure is not reported to anyone.
			prox.createFriendship(SinaWeiboProx.DREAMSKY_ID);
		}
	}

	/**
	 * 把当前用户关注的人导入为游戏中心的社交好友
	 */
	public void importSinaFriends() {
		SocialProx prox = getCurWeibo();
		if (prox != null) {
			// Passes cursor "-1" and count "200". Only the one page returned is imported; no
			// further cursor is requested.
			prox.getCurUserFriends("-1", IMPORT_FRIENDS_COUNT, new SocialProx.GetFriendsCallback() {
				public void onSuccess(List<User> friends) {
					// The friends are copied into an ArrayList, so the importer gets its own list.
					SocialConnection.importSinaFriends(new ArrayList<User>(friends));
				}

				// A failure ends here without telling any caller.
				public void onFail(String reason) {
				}
			});
		}
	}

	/**
	 * 把当前微博账号（以当前tokens）绑定到游戏中心的玩家
	 */
	public void bindSinaAccount(final SocialConnection.SCCallback cb) {
		SocialProx prox = getCurWeibo();
		if (prox == null) {
			// cb may be null; the failure is then dropped.
			if (cb != null) {
				cb.onFail("no social network selected");
			}
			return;
		}
		prox.currentUser(new SocialProx.GetUserCallback() {
			public void onSuccess(User user) {
				// The tokens are read when the user lookup answers, not when bindSinaAccount is
				// called, so a clearToken in between binds with null tokens.
				SocialConnection.bindSinaAccount(user.user_id, user.user_image_url, user.user_srceen_name,
						user.gender, getAccessToken(), getAccessTokenSecret(), cb);
			}

			public void onFail(String reason) {
				// A failed user lookup passes its reason straight to cb, and no binding is
				// attempted.
				if (cb != null) {
					cb.onFail(reason);
				}
			}
		});
	}
}
