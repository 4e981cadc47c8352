package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

/**
 * Page with a white title and one clickable Sina Weibo row.
 */
final class SearchFriendsFromSnsView extends AbstractView {
	
	/**
	 * bt_sina is set as the id of the Weibo row so a shared click listener can tell rows apart.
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
	
	private View.OnClickListener mFindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};

	@Override
	public void enrichContent(ViewGroup root) {
		Profile mProfile = this.mProfile;
		float density = Configuration.getDensity(mProfile);
		DGCInternal mDGCInternal = DGCInternal.getInstance();
		
		// The cast holds because returnParent always creates a LinearLayout.
		LinearLayout parent = (LinearLayout) root;
		int padding = (int) (7 * density);
		parent.setPadding(padding, (int) (10 * density), padding, 0);
		parent.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = generateTextView(mProfile, -1, "你的好友都在玩什么?", 16, Gravity.LEFT, R.drawable.dgc_bg_subtitle, null);
		titleView.setTextColor(Color.WHITE);
		parent.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
		
		LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(-1, -2);
		
		LinearLayout sinaContainer = new LinearLayout(mProfile);
		sinaContainer.setId(bt_sina);
		sinaContainer.setBackgroundDrawable(mDGCInternal.getDrawable(R.drawable.dgc_list_item_last_bg_selector));
		sinaContainer.setOnClickListener(mFindClickListener);
		parent.addView(sinaContainer, wrapParams);
		
		// One params object is shared by icon and text: both are centred vertically with a 10dp
		// left margin.
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(-2, -2);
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
