/*
 * Base of a network's two-step OAuth flow. retrieveRequestToken gets a token for the user to
 * authorize on the page from getUriWithtoken. retrieveAccessToken then trades the authorized token
 * and verifier for access tokens, and both steps report through callbacks.
 */
package com.talvetro.gc.social.net;

import com.talvetro.gc.social.api.SinaWeiboProx;

/**
 * 社交网络OAuth授权流程的基类
 */
public abstract class BaseOauthRequest {

	public interface RequestTokenCallback {
		void onRetrieveRequestTokenSuccess(String requestToken, String requestTokenSecret);

		void onRetrieveRequestTokenFail(String message);
	}

	public interface AccessTokenCallback {
		void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret);

		void onRetrieveAccessTokenFail(String message);
	}

	/**
	 * 获取未授权的request token
	 */
	public abstract void retrieveRequestToken(RequestTokenCallback cb);

	/**
	 * 用用户授权过的request token与verifier换取access token
	 */
	public abstract void retrieveAccessToken(String requestToken, String verifier, AccessTokenCallback cb);

	/**
	 * @return 当前社交网络上授权该request token的页面地址；未选定社交网络时为null
	 */
	public static String getUriWithtoken(String token) {
		// The result follows the proxy type OAuthConstant holds after the last setCurWeibo; any
		// network other than Sina Weibo gives null.
		if (OAuthConstant.getInstance().getCurWeibo() instanceof SinaWeiboProx) {
			return SinaWeiboOauthRequest.getUriWithtoken(token);
		}
		return null;
	}
}
