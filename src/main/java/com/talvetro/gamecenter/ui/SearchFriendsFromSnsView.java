/*
 * Builds the page that invites the player to see what friends on a social network are playing; the
 * only row built is for Sina Weibo. returnParent supplies a LinearLayout, which enrichContent
 * casts back and fills with a title and the clickable Sina row. Clicking the row either opens
 * SinaFriendListView straight away or first runs SocialAuthenticateView and account binding, as
 * the listener's comment describes.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.net.OAuthConstant;

final class SearchFriendsFromSnsView extends AbstractView {
	
	/**
	 * bt_sina is the Sina row's view id.
	 */
	final int bt_sina = 1;
	final int bt_qq = 2;

	@Override
	public ViewGroup returnParent(Profile mProfile) {
		return new LinearLayout(mProfile);
	}
	
	public SearchFriendsFromSnsView(Profile profile) {
		super(profile);
	}
	
	/**
	 * The Sina row lists the friends of the player's bound Sina account; without one the social
	 * network's authorize page asks for the account first, which is then bound to the player.
	 */
	private View.OnClickListener mFindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			final DGCInternal internal = DGCInternal.getInstance();
			Sina sina = internal.getCurPlayerSinaInfo();
			// Opening the list directly needs all four: the bound flag plus non-null Sina info,
			// token and secret. If any one is missing, authorization runs first.
			if (internal.getCurrentPlayer().isSinaBinded && sina != null && sina.sinaToken != null
					&& sina.sinaSecret != null) {
				new SinaFriendListView(mProfile).bringSelfToFront();
				return;
			}
			// The Sina API type is set on the shared OAuthConstant instance before authentication
			// starts, and the binding call in onSuccess goes through that same instance.
			OAuthConstant.getInstance().setCurWeibo(SinaWeiboProx.APITYPE);
			new SocialAuthenticateView(mProfile, new SocialAuthenticateView.OnVertify() {
				public void onSuccess() {
					OAuthConstant.getInstance().bindSinaAccount(new SocialConnection.SCCallback() {
						public void onSuccess(SocialConnection result) {
							new SinaFriendListView(mProfile).bringSelfToFront();
						}

						// A binding failure shows the reason it receives, while an authorization
						// failure shows a fixed message; either way no friend list opens.
						public void onFail(String reason) {
							internal.makeToast(reason);
						}
					});
				}

				public void onFailed() {
					internal.makeToast("新浪微博授权失败");
				}
			}).bringSelfToFront();
		}
	};

	@Override
	public void enrichContent(ViewGroup root) {
		Profile mProfile = this.mProfile;
		float density = Configuration.getDensity(mProfile);
		DGCInternal mDGCInternal = DGCInternal.getInstance();
		
		// The cast holds because returnParent creates a LinearLayout for this view.
		LinearLayout parent = (LinearLayout) root;
		int padding = (int) (7 * density);
		parent.setPadding(padding, (int) (10 * density), padding, 0);
		parent.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = generateTextView(mProfile, -1, "你的好友都在玩什么?", 16, Gravity.LEFT, R.drawable.dgc_bg_subtitle, null);
		titleView.setTextColor(Color.WHITE);
		parent.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout sinaContainer = new LinearLayout(mProfile);
		sinaContainer.setId(bt_sina);
		sinaContainer.setBackgroundDrawable(mDGCInternal.getDrawable(R.drawable.dgc_list_item_last_bg_selector));
		sinaContainer.setOnClickListener(mFindClickListener);
		parent.addView(sinaContainer, wrapParams);
		
		// The icon and the text share this one params object, so both are centred vertically with
		// a 10dp left margin, and any change to it applies to both.
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.leftMargin = (int) (10 * density);
		ImageView sinaIcon = new ImageView(mProfile);
		sinaIcon.setImageDrawable(mDGCInternal.getDrawable(R.drawable.dgc_sico_weibo));
		sinaContainer.addView(sinaIcon, linearLayout);
		
		TextView sinaTextView = new TextView(mProfile);
		sinaTextView.setText("新浪微博的好友在干嘛？");
		sinaTextView.setTextColor(Color.BLACK);
		sinaTextView.setTextSize(16);
		sinaContainer.addView(sinaTextView, linearLayout);
	}

}
