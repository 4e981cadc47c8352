/*
 * Builds a vertical menu of four invitation buttons and routes each tap to its invite path.
 * enrichContent stores the DGCInternal singleton in mInternal before addView fills the layout, and
 * onClick and the login listener read mInternal, so the view must be enriched before any tap.
 * Email and SMS taps compose text from the current game name, the player's nickname and an
 * optional download link, then hand it to a system chooser. The Weibo tap opens the friend list at
 * once when a stored token and secret exist. Otherwise it shows a login dialog whose confirm
 * button exchanges the credentials for a token, binds the account, and then opens the friend list.
 */
package com.talvetro.gamecenter.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

final class InviteFriendsView extends AbstractView implements View.OnClickListener {
	private LinearLayout mRootLayout;
	private TextView mFaceToFaceView;
	private TextView mSinaView, mThoughEmail, mThoughMessage;
	private DGCInternal mInternal;
	private SinaWeiboLoginDialog sinaWeiboLoginDialog;
	/**
	 * These values become the buttons' view ids, and onClick switches on view.getId(), so they
	 * must stay distinct.
	 */
	private static final int ID_FACETOFACE = 1;
	private static final int ID_SINA = 2;
	private static final int ID_EMAIL = 3;
	private static final int ID_MESSAGE = 4;

	public InviteFriendsView(Profile profile) {
		super(profile);
	}

	private void addView() {
		// Margins are given in dp and scaled by density; at density 1.5 the top margin 25 becomes
		// 37 px and each side margin 10 becomes 15 px.
		float density = Configuration.getDensity(mProfile);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (25 * density);
		params.leftMargin = (int) (10 * density);
		params.rightMargin = (int) (10 * density);
		mFaceToFaceView = generateTextView(mProfile, ID_FACETOFACE, "", 16,
				Gravity.CENTER, R.drawable.dgc_btn_face2face, this);
		mSinaView = generateTextView(mProfile, ID_SINA, "", 16,
				Gravity.CENTER, R.drawable.dgc_btn_addsinafriend, this);
		mThoughEmail = generateTextView(mProfile, ID_EMAIL, "", 16,
				Gravity.CENTER, R.drawable.dgc_btn_addmailfriend, this);
		mThoughMessage = generateTextView(mProfile, ID_MESSAGE, "", 16,
				Gravity.CENTER, R.drawable.dgc_btn_addsmsfriend, this);
		// One params object is shared by all four buttons, so they get identical margins, and the
		// addView order fixes their top-to-bottom order.
		mRootLayout.addView(mFaceToFaceView, params);
		mRootLayout.addView(mSinaView, params);
		mRootLayout.addView(mThoughEmail, params);
		mRootLayout.addView(mThoughMessage, params);
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		mInternal = DGCInternal.getInstance();
		// The cast holds when parent is the LinearLayout built by returnParent.
		mRootLayout = (LinearLayout) parent;
		addView();
	}

	@Override
	protected ViewGroup returnParent(Profile profile) {
		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		String gameName = mInternal.getCurrentGame().name;
		String ID = mInternal.getCurrentPlayer().nickname;
		UpdateInfo info = mInternal.getUpdateInfo();
		String updateUrl = "";
		if (info != null) {
			updateUrl = info.url;
			if (updateUrl != null && !"".equals(updateUrl)
					&& updateUrl.startsWith("http")) {
				updateUrl = "下载地址：" + updateUrl;
			} else {
				updateUrl = "";
			}
		}
		// The email and SMS texts both embed the game name twice and end with the possibly empty
		// link.
		switch (id) {
		case ID_FACETOFACE:
			new FaceToFaceView(mProfile).bringSelfToFront();
			break;
		case ID_SINA:
			onSinaClick();
			break;
		case ID_EMAIL:
			String content1 = "Hi，我是" + ID + "最近在玩很火的乐逗游戏《"
					+ gameName
					+ "》。在乐逗空间里有很多高品质的手机游戏可以供我们下载试玩。赶快来体验，约好了，不见不散哦！\n《"
					+ gameName + "》" + updateUrl;
			startSendEmail(content1);
			break;
		case ID_MESSAGE:
			String content = "Hi，我是" + ID + "。我正在体验很好玩的乐逗游戏《"
					+ gameName + "》。一起加入，分享游戏的乐趣吧！《" + gameName
					+ "》" + updateUrl;
			startSendMsg(content);
			break;
		}
	}

	private void onSinaClick() {
		DGCInternal internal = DGCInternal.getInstance();
		// Login is required when the player is not bound or the stored info, token or secret is
		// missing; otherwise the stored pair is made current for "sina" and the friend list opens
		// without a prompt.
		if (!internal.getCurrentPlayer().isSinaBinded
				|| internal.getCurPlayerSinaInfo() == null
				|| internal.getCurPlayerSinaInfo().sinaToken == null
				|| internal.getCurPlayerSinaInfo().sinaSecret == null) {
			// The dialog is created once and reused, so the confirm listener is attached only at
			// creation.
			if (sinaWeiboLoginDialog == null) {
				sinaWeiboLoginDialog = new SinaWeiboLoginDialog(mProfile);
				sinaWeiboLoginDialog.setPositiveBtnClickListener(positiveClickListener);
			}
			sinaWeiboLoginDialog.show();
		} else {
			OAuthConstant oac = OAuthConstant.getInstance();
			oac.setCurWeibo("sina", internal.getCurPlayerSinaInfo().sinaToken,
					internal.getCurPlayerSinaInfo().sinaSecret);
			new SinaFriendListView(mProfile).bringSelfToFront();
		}
	}

	View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	View.OnClickListener positiveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String userName = sinaWeiboLoginDialog.getUserName();
			// A whitespace-only user name or password stops with a toast before any request, and
			// the password is checked only after the user name passes.
			if ("".equals(userName.trim())) {
				mInternal.makeToast("用户名不能为空");
				return;
			}
			String password = sinaWeiboLoginDialog.getPassword();
			if ("".equals(password.trim())) {
				mInternal.makeToast("密码不能为空");
				return;
			}
			OAuthConstant oac = OAuthConstant.getInstance();
			// Selecting "sina" without tokens makes getOauthRequest return the request object that
			// performs the xAuth exchange.
			oac.setCurWeibo("sina");
			BaseOauthRequest request = oac.getOauthRequest();
			((SinaWeiboOauthRequest)(request)).retrieveAccessTokenByXAuth(userName, password, new BaseOauthRequest.AccessTokenCallback() {
				
				@Override
				public void onRetrieveAccessTokenSuccess(String accesstoken,
						String secret) {
					// The token and secret are stored before binding because bindSinaAccount runs
					// after them. The dialog is dismissed on both bind outcomes but stays open on
					// token failure, so the user can retry.
					OAuthConstant oac = OAuthConstant.getInstance();
					oac.setAccessToken(accesstoken);
					oac.setAccessTokenSecret(secret);
					oac.bindSinaAccount(new SocialConnection.SCCallback() {
						@Override
						public void onSuccess(SocialConnection data) {
							sinaWeiboLoginDialog.dismiss();
							new SinaFriendListView(mProfile).bringSelfToFront();
						}
						@Override
						public void onFail(String msg) {
							sinaWeiboLoginDialog.dismiss();
							DGCInternal.getInstance().makeToast(msg);
						}
					});
				}
				@Override
				public void onRetrieveAccessTokenFail(String reason) {
					mInternal.makeToast(reason);
				}
			});
			
		}
	};

	private void startSendEmail(String body) {
		// The message/rfc822 type limits the chooser to apps that handle email, and the body
		// travels in EXTRA_TEXT.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		mProfile.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
	}

	private void startSendMsg(String body) {
		// ACTION_VIEW with the SMS directory type and the "sms_body" extra opens a messaging app
		// with the text prefilled.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", body);
		mProfile.startActivity(Intent.createChooser(intent, "请选择短信软件发送短信"));
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
	}

}
