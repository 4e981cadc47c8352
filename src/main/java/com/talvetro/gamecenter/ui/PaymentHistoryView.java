/*
 * Shows the user's payment history as a web page inside the profile's view area. enrichContent
 * adds a title bar and a WebView below it, and onFinishInit loads the history address built from
 * the server URL and the access token. A load error replaces the page with an error text and shows
 * a dialog; its button or a cancel returns to the previous view.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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

final class PaymentHistoryView extends AbstractView
{
	private WebView mWebView;
	
	public PaymentHistoryView(Profile profile)
	{
		super(profile);
	}

	/**
	 * Cancelling the error dialog, for example with the back key, leaves this view just as the
	 * dialog's button does.
	 */
	private OnCancelListener mCancelListener = new OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog)
		{
			mProfile.getViewStrategy().backToPreviousView();
		}
	};
	
	@Override
	public void enrichContent(ViewGroup vg)
	{
		final RelativeLayout rl = (RelativeLayout)vg;
		final Profile profile = this.mProfile;
		final float density = Configuration.getDensity(profile);
		
		final int padding2 = (int)(7 * density);
		// Id 1910 is the target of the WebView's BELOW rule, so the two values must match.
		final TextView titleTv = generateTextView(profile, 1910, "我的支付历史", 
				16.0f, Gravity.CENTER, R.drawable.dgc_bg_subtitle, null);
		titleTv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams p01 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p01.setMargins(padding2, (int)(10 * density),  
				padding2, 0);
		rl.addView(titleTv, p01);
		
		final WebView webView = new WebView(profile);
		this.mWebView = webView;
		// Placeholder text shown until the history page loads.
		webView.loadDataWithBaseURL(null, "正在加载支付历史记录...", 
				"text/html", "utf-8", null);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				view.loadDataWithBaseURL(null, "网络错误，无法查看支付历史", 
						"text/html", "utf-8", null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(profile);
				dialog.setMessage("网络错误，无法查看支付历史");
				dialog.setTitle("错误");
				dialog.setPositiveButton("返回", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mProfile.getViewStrategy().backToPreviousView();
					}
					
				});
				dialog.setOnCancelListener(mCancelListener);
				dialog.show();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Keeps link navigation inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings wset = webView.getSettings();
		wset.setJavaScriptEnabled(true);
		wset.setSupportZoom(true);
		RelativeLayout.LayoutParams p02 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		int p2 = (int)(11 * density);
		p02.setMargins(p2, 0, p2, 0);
		p02.addRule(RelativeLayout.BELOW, 1910);
		rl.addView(webView, p02);
	}

	@Override
	protected void onFinishInit()
	{
		// Relies on enrichContent having run first, since mWebView is only assigned there. The
		// address ends with paymenthistories, the access token and the fixed segment 1.
		super.onFinishInit();
		DGCInternal dgc = DGCInternal.getInstance();
		String url = dgc.getServerUrl();
		url += "paymenthistories"
		    + "/" + dgc.getAccessToken() //@@前后各有一个斜线
		    + "/" + "1";
		mWebView.loadUrl(url);
	}
}
