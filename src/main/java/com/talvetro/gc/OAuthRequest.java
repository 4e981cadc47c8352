/*
 * Drives a three-step OAuth 1.0 login against the server and reports each outcome through an
 * OAuthDelegate. retrieveRequestToken signs a POST to oauth/request_token; one of the login
 * methods then posts that request token with credentials to oauth/authenticate;
 * retrieveAccessToken finally signs a POST to oauth/access_token with the authorized token and
 * verifier. Each response body is parsed by one shared OAuthUtils instance, which keeps the last
 * successfully parsed pair of each kind, and the getters read those stored values back.
 * requestLogout posts to oauth/unauthenticate and ignores the result.
 */
package com.talvetro.gc;

import android.os.Build;

import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.HashMap;

/**
 * 封装向服务器请求oauth tokens
 */

public final class OAuthRequest {
	/**
	 * Passed to the delegate's fail callbacks when a response arrives but the expected token
	 * fields cannot be found in it, as opposed to transport errors, which are forwarded with the
	 * request's own message.
	 */
	public static final String RESOLVE_SERVER_RESPONSE_ERROR = "resolve error";
	private static final String TAG = OAuthRequest.class.getSimpleName();

	/**
	 * Receives every success and fail callback from the requests built below; it is not
	 * null-checked, so a null delegate fails on the first callback.
	 */
	private OAuthDelegate mDelegate;
	/**
	 * Created once per OAuthRequest and shared by all its requests; it both builds the signed
	 * headers and stores parsed tokens, so the getters reflect whichever response was most
	 * recently parsed successfully.
	 */
	private OAuthUtils mUtils;

	/**
	 * 抽象回调类
	 */
	public static abstract class OAuthDelegate {

		/**
		 * 请求access token回调
		 * 
		 * @param accessToken
		 * @param accessTokenSecret
		 */
		public abstract void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret);

		/**
		 * 请求access token失败
		 * 
		 * @param errorMsg
		 */
		public abstract void onRetrieveAccessTokenFail(String errorMsg);

		/**
		 * 请求unauthorized request token回调
		 * 
		 * @param token
		 * @param tokenSecret
		 */
		public abstract void onRetrieveRequestTokenSuccess(String token, String tokenSecret);

		/**
		 * 请求unauthorized request token失败
		 * 
		 * @param errorMsg
		 */
		public abstract void onRetrieveRequestTokenFail(String errorMsg);
		
		/**
		 * 请求授权token回调
		 * @param requestToken
		 * @param tokenVerifier
		 */
		public abstract void onAuthorizeRequestTokenSuccess(String requestToken, String tokenVerifier);
		
		/**
		 * 请求授权token回调失败
		 * @param errMsg
		 */
		public abstract void onAuthorizeRequestTokenFail(String errMsg);
	}

	public OAuthRequest(OAuthDelegate delegate) {
		this.mDelegate = delegate;
		mUtils = new OAuthUtils();
	}

	/**
	 * 得到用户授权过的token
	 * 
	 * @return
	 */
	public String getAuthorizedRequestToken() {
		// Returns null until a login response or resolveAuthorizedToken has matched both the token
		// and the verifier.
		return mUtils.getAuthorizedRequestToken();
	}

	public String getAuthorizedRequestTokenVerifier() {
		return mUtils.getAuthorizedRequestTokenVerifier();
	}

	/**
	 * 得到未授权的token request token
	 * 
	 * @return
	 */
	public String getUnauthorizedRequestToken() {
		return mUtils.getUnauthorizedToken();
	}

	/**
	 * 得到未授权的secret token
	 * 
	 * @return
	 */
	public String getUnauthorizedTokenSecret() {
		return mUtils.getUnauthorizedSecret();
	}

	/**
	 * 请求服务器登出
	 * 
	 * @param deviceId
	 * @param openToken
	 */
    public final void requestLogout(final String deviceId, final String openToken) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_identifier", deviceId);
        params.put("login_verifier", openToken);
        // Built as an anonymous UpdateRequest with JSON parsing turned off and empty success and
        // fail handlers, so the logout result is reported to no one.
        final UpdateRequest request = new UpdateRequest() {

            @Override
            protected boolean parseJsonRequired() {
                return false;
            }

            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFail(String errorMessage) {
            }

            @Override
            public String getPath() {
                return "oauth/unauthenticate";
            }

            @Override
            public HashMap<String, String> getData() {
                return params;
            }

            @Override
            public int getParserType() {
                return 0;
            }
        };
        request.makeRequest();
    }

	/**
	 * 从服务器返回的数据中解析授权后的token和verifier
	 * 
	 * @param result
	 */
	public final void resolveAuthorizedToken(String result) {
		// The boolean result of parsing is dropped: if the text lacks either field, the previously
		// stored token and verifier stay in place and the caller gets no signal.
		mUtils.resolveAuthorizedToken(result);
	}

	/**
	 * 根据request token retrieve一个access token
	 * 
	 * @param token
	 */
	public final void retrieveAccessToken(String token, String verifier) {
		DataRequest request = new DataRequest() {

			@Override
			protected int getRequetUrlIdentifier() {
				return 2;
			}

			@Override
			public void onSuccess(String data) {
				OAuthUtils utils = mUtils;
				OAuthDelegate delegate = mDelegate;

				// For example "oauth_token=abc&oauth_token_secret=xyz" yields token abc and secret
				// xyz; the token pattern needs a following '&', so a body where oauth_token is the
				// last field is reported as a resolve error.
				if (utils.resolveAccessToken(data)) {
					delegate.onRetrieveAccessTokenSuccess(utils.getAccessToken(), utils.getAccessTokenSecret());
				} else {
					delegate.onRetrieveAccessTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);

				}
			}

			@Override
			public void onFail(String errorMessage) {
				mDelegate.onRetrieveAccessTokenFail(errorMessage);
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public String getPath() {
				return "oauth/access_token";
			}

		};
		// The header is computed from this request's own getMethod and getFinalUrl so the
		// signature covers the same method and URL that makeRequest sends, and it has to be in
		// place before makeRequest is called.
		String authorizationHeader = mUtils.generateGetAccessTokenOAuthHeader(request.getMethod(),
				request.getFinalUrl(), token, verifier);
		request.setRequestHeader(OAuthUtils.HTTP_AUTHORIZATION_HEADER, authorizationHeader);
		request.makeRequest();
	}

	/**
	 * 向服务端请求request token
	 */
	public final void retrieveRequestToken() {
		DataRequest request = new DataRequest() {

			@Override
			protected int getRequetUrlIdentifier() {
				return 2;
			}

			@Override
			public void onSuccess(String data) {
				OAuthUtils utils = mUtils;
				OAuthDelegate delegate = mDelegate;

				// Both the token and the secret must match; otherwise the previous unauthorized
				// pair is kept and the delegate gets RESOLVE_SERVER_RESPONSE_ERROR.
				if (utils.resolveUnauthorizedRequestTokenResponse(data)) {
					delegate.onRetrieveRequestTokenSuccess(utils.getUnauthorizedToken(),
							utils.getUnauthorizedSecret());
				} else {
					delegate.onRetrieveRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);

				}
			}

			@Override
			public void onFail(String errorMessage) {
				mDelegate.onRetrieveRequestTokenFail(errorMessage);
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public String getPath() {
				return "oauth/request_token";
			}

		};
		// Unlike the access-token header, this one carries no token: OAuthUtils signs it with the
		// consumer secret and an empty token part, and adds a fixed oauth_callback value.
		String authorizationHeader = mUtils.generateGetRequestTokenOAuthHeader(request.getMethod(),
				request.getFinalUrl());
		request.setRequestHeader(OAuthUtils.HTTP_AUTHORIZATION_HEADER, authorizationHeader);
		request.makeRequest();
	}

	/**
	 * 用户登录以获取授权的request token
	 * 
	 * @param requestToken
	 * @param userName
	 * @param password
	 * @param loginType
	 */
	public final void userLoginForAuthorizedRequestToken(final String requestToken, final String userName,
			final String password, final int loginType) {
        // No OAuth header is set here; the request token travels as the oauth_token form field
        // instead, together with the credentials and device details.
        DataRequest request = new DataRequest() {

            @Override
            protected int getRequetUrlIdentifier() {
                return 2;
            }

            @Override
            public void onSuccess(String data) {
                OAuthUtils utils = mUtils;
                OAuthDelegate delegate = mDelegate;

                // A body such as "oauth_token=abc&oauth_verifier=v1" gives token abc and verifier
                // v1; the verifier pattern runs to the end of the text, so any field after it
                // becomes part of the verifier.
                if (utils.resolveAuthorizedToken(data)) {
                    delegate.onAuthorizeRequestTokenSuccess(utils.getAuthorizedRequestToken(),
                            utils.getAuthorizedRequestTokenVerifier());
                } else {
                    delegate.onAuthorizeRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // A fixed Chinese wrong-credentials prefix is put before the request's message for
                // every failure, whatever its cause.
                mDelegate.onAuthorizeRequestTokenFail("用户名或者密码错误: " + errorMessage);
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public HashMap<String, String> getData() {
                DGCInternal instance = DGCInternal.getInstance();
                HashMap<String, String> params = new HashMap<String, String>();
                // Name and password are left out of the map when null, unlike the device fields,
                // which are always sent; a null channel identifier becomes an empty string.
                if (password != null) {
                    params.put("login_password", password);
                }
                if (userName != null) {
                    params.put("login_name", userName);
                }
                params.put("device_resolution", instance.getResolutionAsString());
                params.put("login_type", String.valueOf(loginType));
                params.put("oauth_token", requestToken);
                params.put("device_identifier", instance.getDeviceId());
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("device_system_version", Build.VERSION.RELEASE);
                String channelId = instance.getChannelIdentifier();
                params.put("channel_id", channelId != null ? channelId : "");
                return params;

            }

            @Override
            public String getPath() {
                return "oauth/authenticate";
            }
        };
        request.makeRequest();
	}
	
	
	/**
	 * 使用新浪账号登录以获取授权的request token
	 * 
	 * @param requestToken
	 * @param sina_id
	 * @param sina_avatar_url
	 * @param sina_screen_name
	 * @param sina_gender
	 * @param loginType
	 * @param sina_token
	 * @param sina_secret
	 */
	public final void userLoginForAuthorizedRequestTokenWithSina(final String requestToken, final String sina_id,
			final String sina_avatar_url, final String sina_screen_name, final String sina_gender, final int loginType
			, final String sina_token, final String sina_secret) {
        // Same flow and response handling as userLoginForAuthorizedRequestToken, but the account
        // is identified by the Sina fields instead of a name and password.
        DataRequest request = new DataRequest() {

            @Override
            protected int getRequetUrlIdentifier() {
                return 2;
            }

            @Override
            public void onSuccess(String data) {
                OAuthUtils utils = mUtils;
                OAuthDelegate delegate = mDelegate;

                if (utils.resolveAuthorizedToken(data)) {
                    delegate.onAuthorizeRequestTokenSuccess(utils.getAuthorizedRequestToken(),
                            utils.getAuthorizedRequestTokenVerifier());
                } else {
                    delegate.onAuthorizeRequestTokenFail(RESOLVE_SERVER_RESPONSE_ERROR);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                mDelegate.onAuthorizeRequestTokenFail("用户名或者密码错误: " + errorMessage);
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public HashMap<String, String> getData() {
                DGCInternal instance = DGCInternal.getInstance();
                HashMap<String, String> params = new HashMap<String, String>();
                // These values are put unchecked, so null arguments go into the map as null values
                // rather than being left out as in the password login.
                params.put("sina_id", sina_id);
                params.put("sina_avatar_url", sina_avatar_url);
                params.put("sina_screen_name", sina_screen_name);
                params.put("sina_gender", sina_gender);
                params.put("login_type", String.valueOf(loginType));
                params.put("sina_token", sina_token);
                params.put("sina_secret", sina_secret);
                
                params.put("oauth_token", requestToken);
                params.put("device_resolution", instance.getResolutionAsString());
                params.put("device_identifier", instance.getDeviceId());
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("device_system_version", Build.VERSION.RELEASE);
                String channelId = instance.getChannelIdentifier();
                params.put("channel_id", channelId != null ? channelId : "");
                return params;

            }

            @Override
            public String getPath() {
                return "oauth/authenticate";
            }
        };
        request.makeRequest();
	}
}
