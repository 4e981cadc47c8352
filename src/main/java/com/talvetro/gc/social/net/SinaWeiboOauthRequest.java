/*
 * Runs three token exchanges against the Sina Weibo OAuth endpoints: the request token, an access
 * token via a verifier, and an access token via xAuth username and password. Each method builds an
 * anonymous SinaWeiboBaseRequest that supplies POST, the endpoint path and body data. It asks the
 * shared SinaWeiboOAuthUtils for an Authorization header signed over that request's method and
 * final URL, then calls makeRequest. onHttpComplete turns a non-200 code into onFail; otherwise it
 * parses the body with the utils and stores the tokens in OAuthConstant before calling back.
 * Because the utils keep the request-token secret, retrieveRequestToken must complete on the same
 * object before retrieveAccessToken can sign with that secret.
 */
package com.talvetro.gc.social.net;

import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.social.api.SinaWeiboBaseRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;

import java.util.HashMap;

public class SinaWeiboOauthRequest extends BaseOauthRequest {
    /**
     * The callbacks below pass the same text as a literal when a 200 response cannot be parsed.
     */
    public static final String RESOLVE_SERVER_RESPONSE_ERROR = "resolve error";
    private static final String TAG = "OAuthRequest";
    /**
     * One instance per request object, holding parsed tokens across calls. Every request built
     * here reads from it and writes to it.
     */
    private SinaWeiboOAuthUtils mUtils;

    public SinaWeiboOauthRequest() {
        super();
        mUtils = new SinaWeiboOAuthUtils();
    }

    /**
     * Appends the token as given, without percent-encoding, to the authorize path under
     * SinaWeiboProx.baseURL.
     */
    public static String getUriWithtoken(String token) {
        return (new StringBuilder(String.valueOf(SinaWeiboProx.baseURL))).append("oauth/authorize?oauth_token=").append(token).toString();
    }

    /**
     * Unlike the other two methods, this one does not clear OAuthConstant first, so the stored
     * request token stays in place. requestToken appears only in the header, while verifier is
     * both signed and sent in the body.
     */
    @Override
    public final void retrieveAccessToken(final String requestToken, final String verifier, final AccessTokenCallback cb) {
        SinaWeiboBaseRequest request = new SinaWeiboBaseRequest() {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                StringBuilder path = (new StringBuilder(String.valueOf(SinaWeiboProx.baseURL))).append("oauth/access_token");
                return path.toString();
            }

            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> params = new HashMap<String, String>();
                // These two match the signed parameter set in generateGetAccessTokenOAuthHeader,
                // which leaves them out of the header.
                params.put("oauth_verifier", verifier);
                params.put("source", SinaWeiboProx.CONSUMER_KEY);
                return params;
            }

            @Override
            public void onFail(String reason) {
                cb.onRetrieveAccessTokenFail(reason);
            }

            @Override
            public void onHttpComplete(HttpRequest httpRequest) {
                int responseCode = httpRequest.getResponseCode();
                // Any status other than 200 is reported through getCause and onFail without
                // reading the body.
                if (responseCode != 200) {
                    String cause = getCause(responseCode);
                    onFail(cause);
                } else {
                    String response = (String) httpRequest.getResponse();
                    SinaWeiboOAuthUtils utils = SinaWeiboOauthRequest.this.mUtils;
                    // Tokens reach the callback only when both the token and secret patterns
                    // match; otherwise the literal resolve error is reported.
                    boolean resolved = utils.resolveAccessToken(response);
                    if (resolved) {
                        String accessToken = utils.getAccessToken();
                        String accessSecret = utils.getAccessTokenSecret();
                        OAuthConstant.getInstance().setAccessToken(accessToken);
                        OAuthConstant.getInstance().setAccessTokenSecret(accessSecret);
                        cb.onRetrieveAccessTokenSuccess(accessToken, accessSecret);
                    } else {
                        cb.onRetrieveAccessTokenFail("resolve error");
                    }
                }
            }

            // Left empty, because results are delivered from onHttpComplete.
            @Override
            protected void onSuccess(String string) {}
        };
        SinaWeiboOAuthUtils utils = mUtils;
        // The header is built from getFinalUrl, but normalizeRequestUrl keeps only its scheme,
        // authority and path, so the signature does not depend on any query string.
        String accessTokenOAuthHeader = utils.generateGetAccessTokenOAuthHeader(request.getMethod(), request.getFinalUrl(), requestToken, verifier);
        request.setRequestHeader("Authorization", accessTokenOAuthHeader);
        request.makeRequest();

    }

    /**
     * Clears the OAuthConstant tokens first. The username and password travel only inside the
     * Authorization header, and the body carries just source.
     */
    public final void retrieveAccessTokenByXAuth(final String username, final String password, final AccessTokenCallback cb) {
        OAuthConstant.getInstance().clearToken();
        SinaWeiboBaseRequest request = new SinaWeiboBaseRequest() {
            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("source", SinaWeiboProx.CONSUMER_KEY);
                return params;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return (new StringBuilder(String.valueOf(SinaWeiboProx.baseURL))).append("oauth/access_token").toString();
            }

            @Override
            public void onFail(String reason) {
                cb.onRetrieveAccessTokenFail(reason);
            }

            @Override
            public void onHttpComplete(HttpRequest httpRequest) {
                int responseCode = httpRequest.getResponseCode();
                if (responseCode != 200) {
                    String cause = getCause(responseCode);
                    onFail(cause);
                } else {
                    String response = (String) httpRequest.getResponse();
                    SinaWeiboOAuthUtils utils = SinaWeiboOauthRequest.this.mUtils;
                    boolean resolved = utils.resolveAccessToken(response);
                    if (resolved) {
                        String accessToken = utils.getAccessToken();
                        String accessSecret = utils.getAccessTokenSecret();
                        OAuthConstant.getInstance().setAccessToken(accessToken);
                        OAuthConstant.getInstance().setAccessTokenSecret(accessSecret);
                        cb.onRetrieveAccessTokenSuccess(accessToken, accessSecret);
                    } else {
                        cb.onRetrieveAccessTokenFail("resolve error");
                    }
                }
            }

            @Override
            protected void onSuccess(String string) {}
        };
        SinaWeiboOAuthUtils utils = mUtils;
        // clearToken above acts on OAuthConstant, not on mUtils, so the signing key uses whatever
        // unauthorized secret mUtils still holds from an earlier request-token exchange.
        String oauthHeader = utils.generateGetAccessTokenXAuthHeader(request.getMethod(), request.getFinalUrl(), username, password);
        request.setRequestHeader("Authorization", oauthHeader);
        request.makeRequest();
    }

    @Override
    public final void retrieveRequestToken(final RequestTokenCallback cb) {
        OAuthConstant.getInstance().clearToken();
        SinaWeiboBaseRequest request = new SinaWeiboBaseRequest() {
            @Override
            public HashMap<String, String> getData() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("oauth_callback", SinaWeiboOAuthUtils.CALLBACK);
                params.put("source", SinaWeiboProx.CONSUMER_KEY);
                return params;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getPath() {
                return (new StringBuilder(String.valueOf(SinaWeiboProx.baseURL))).append("oauth/request_token").toString();
            }

            @Override
            public void onFail(String reason) {
                cb.onRetrieveRequestTokenFail(reason);
            }

            @Override
            public void onHttpComplete(HttpRequest httpRequest) {
                int responseCode = httpRequest.getResponseCode();
                if (responseCode != 200) {
                    String cause = getCause(responseCode);
                    onFail(cause);
                } else {
                    String response = (String) httpRequest.getResponse();
                    SinaWeiboOAuthUtils utils = SinaWeiboOauthRequest.this.mUtils;
                    boolean resolved = utils.resolveUnauthorizedRequestTokenResponse(response);
                    if (resolved) {
                        String requestToken = utils.getUnauthorizedToken();
                        String requestSecret = utils.getUnauthorizedSecret();
                        // resolveUnauthorizedRequestTokenResponse has already stored these values.
                        // They are handed to the setters of the same instance, which is where the
                        // access-token header later reads the secret.
                        SinaWeiboOauthRequest.this.mUtils.setUnauthorizedToken(requestToken);
                        SinaWeiboOauthRequest.this.mUtils.setUnauthorizedSecret(requestSecret);
                        // The pair is also saved in the OAuthConstant singleton, which the
                        // clearToken calls in this class reset.
                        OAuthConstant.getInstance().setRequestToken(requestToken);
                        OAuthConstant.getInstance().setRequestTokenSecret(requestSecret);
                        cb.onRetrieveRequestTokenSuccess(requestToken, requestSecret);
                    } else {
                        cb.onRetrieveRequestTokenFail("resolve error");
                    }
                }
            }

            @Override
            protected void onSuccess(String string) {}
        };
        // Signed without a token secret, and oauth_callback and source from getData are part of
        // the signed set.
        String requestTokenOAuthHeader = mUtils.generateGetRequestTokenOAuthHeader(request.getMethod(), request.getFinalUrl());
        request.setRequestHeader("Authorization", requestTokenOAuthHeader);
        request.makeRequest();
    }
}
