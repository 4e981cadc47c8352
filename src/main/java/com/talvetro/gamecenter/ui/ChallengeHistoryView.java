/*
 * Shows the player's challenge history as a web page: a title bar with a fixed id and a WebView
 * placed below it. enrichContent builds both and shows a loading text, then onFinishInit loads the
 * server's records page for the current player and game. A load error replaces the page with an
 * error text and opens a dialog whose button or cancel returns to the previous view.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

final class ChallengeHistoryView extends AbstractView {
    private WebView mWebView;
    /**
     * Shared with the error dialog, so dismissing it with back or an outside touch leaves this
     * view just as its button does.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mProfile.getViewStrategy().backToPreviousView();
        }
    };

    public ChallengeHistoryView(Profile profile) {
        super(profile);
    }

    @Override
    public void enrichContent(ViewGroup root) {
        RelativeLayout rootLayout = (RelativeLayout) root;
        Profile profile = mProfile;
        float density = Configuration.getDensity(profile);
        int padding = (int) (7 * density);
        // Id 1910 is reused below as the BELOW anchor for the web view, so both values must stay
        // equal.
        TextView title = generateTextView(profile, 1910,
                "\u6211\u7684\u6311\u6218\u5386\u53f2", 16,
                Gravity.CENTER, R.drawable.dgc_bg_subtitle, null
);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(padding, (int) (10 * density), padding, 0);
        rootLayout.addView(title, titleParams);
        WebView webView = new WebView(profile);
        mWebView = webView;
        // Shown until onFinishInit starts the real load; the string is rendered as HTML with no
        // base URL.
        webView.loadDataWithBaseURL(null, "正在加载挑战历史记录...", "text/html", "utf-8",
                null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The same text is rendered in the web view and shown in the dialog.
                String errorInfo = "网络错误，无法查看挑战历史";
                view.loadDataWithBaseURL(null,
                        errorInfo, "text/html", "utf-8", null);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        profile);
                builder.setMessage(errorInfo);
                builder.setTitle("错误");
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mProfile.getViewStrategy()
                                        .backToPreviousView();
                            }
                        });
                builder.setOnCancelListener(mCancelListener);
                builder.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        int margin = (int) (11 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, 0, margin, 0);
        params.addRule(RelativeLayout.BELOW, 1910);
        rootLayout.addView(webView, params);
    }

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        DGCInternal dgc = DGCInternal.getInstance();
        String url = dgc.getServerUrl();
        String pid = dgc.getCurrentPlayer().id;
        String gid = dgc.getCurrentGame().id;
        mWebView.loadUrl(url + "challengerecords?player_id=" + pid + "&game_id="
                + gid);
    }
}
