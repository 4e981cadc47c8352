/*
 * Runs an OAuth sign-in inside an embedded WebView. The constructor asks the shared OAuth request
 * for a request token, and on success loads the authorization URL with that token into the WebView
 * that enrichContent builds. When the page redirects to a URL containing the callback marker, the
 * verifier and token are read from its query and exchanged for an access token. Either outcome
 * returns to the previous view and reports to the OnVertify listener.
 */
package com.talvetro.gamecenter.ui;

import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;

public class SocialAuthenticateView extends AbstractView {

	WebView mWebView;
	Profile mProfile;
	private OnVertify vertify;
	private BaseOauthRequest oauthRequest;

	private static final String TAG = "SocialAuthenticateView";

	public SocialAuthenticateView(Profile profile, final OnVertify vertify) {
		super(profile);
		this.mProfile = profile;
		this.vertify = vertify;

		// The same request object is kept so that it handles both the request-token step and the
		// later access-token step.
		oauthRequest = OAuthConstant.getInstance().getOauthRequest();
		oauthRequest
				.retrieveRequestToken(new BaseOauthRequest.RequestTokenCallback() {
					@Override
					public void onRetrieveRequestTokenSuccess(
							String requestToken, String requestTokenSecret) {
						String authorizationUrlWithToken = BaseOauthRequest.getUriWithtoken(requestToken);
						mWebView.loadUrl(authorizationUrlWithToken);
					}

					@Override
					public void onRetrieveRequestTokenFail(String message) {
						// A request-token failure shows a toast, pops this view and reports
						// failure without ever showing the page.
						DGCInternal.getInstance().makeToast("网络异常");
						mProfile.getViewStrategy().backToPreviousView();
						vertify.onFailed();
					}
				});
	}


	@Override
	public void enrichContent(ViewGroup parent) {
		mWebView = new WebView(mProfile);
		mWebView.setFocusable(true);
		mWebView.requestFocus(WebView.FOCUS_DOWN);
		ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((LinearLayout) parent).addView(mWebView, matchParent);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String str) {
				// The OAuth callback redirect carries the verifier and token
				if (str.contains("com.talvetro.gc.prox")) {

					Uri uri = Uri.parse(str);
					String oauthVerifier = uri
							.getQueryParameter("oauth_verifier");
					String authorizedRequestToken = uri
							.getQueryParameter("oauth_token");

					Log.e(TAG, "authorizedRequestToken and oauth_verifier received");

					oauthRequest
							.retrieveAccessToken(
									authorizedRequestToken,
									oauthVerifier,
									new BaseOauthRequest.AccessTokenCallback() {
										@Override
										public void onRetrieveAccessTokenSuccess(
												String authToken,
												String userId) {
											mProfile.getViewStrategy()
													.backToPreviousView();
											// The shared OAuthConstant records "sina" as the
											// current provider before the listener is told.
											OAuthConstant.getInstance()
													.setCurWeibo("sina");
											if(null != vertify) {
												vertify.onSuccess();
											}
										}

										@Override
										public void onRetrieveAccessTokenFail(
												String message) {
											mProfile.getViewStrategy()
													.backToPreviousView();
											if(null != vertify) {
												vertify.onFailed();
											}
										}
									});
				} else {
					view.loadUrl(str);
				}
				// Returning true stops the WebView from navigating by itself: other URLs are
				// loaded here explicitly, and the callback URL is consumed without loading.
				return true;
			}
		});
	}

	@Override
	public ViewGroup returnParent(Profile profile) {
		// enrichContent casts the parent to LinearLayout, so it must stay one.
		return new LinearLayout(profile);
	}

	interface OnVertify{
		void onSuccess();
		void onFailed();
	}
}
