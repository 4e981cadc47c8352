/*
 * Shows the signed-in player's Weibo friends in a paged list, and lets the player tap a friend to
 * post an invitation to play the current game. In onFinishInit the proxy first fetches every
 * friend id to work out the page count, then loads the first batch of users into a new adapter.
 * Footer taps on the inner PlayerListView go through handleMore and updateFriend, which fetch the
 * next batch and append it. mCurrentCursor and mAllPages are shared by these callbacks. The list
 * view they use is created in enrichContent, which must run before these callbacks touch
 * mListView.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;
import com.talvetro.gc.social.net.OAuthConstant;

import java.util.ArrayList;
import java.util.List;

final class SinaFriendListView extends AbstractView implements
		View.OnClickListener {
	private static final String TAG = "SinaFriendListView";

	/**
	 * Batch size, used both to turn the id count into a page count and to compute each request's
	 * start index and length.
	 */
	private static final int PER_QUERY_COUNT = 20;
	/**
	 * Number of pages, from the id count. Zero until the id fetch succeeds, so handleMore treats
	 * the list as complete before then.
	 */
	private int mAllPages;
	/**
	 * Count of batches loaded so far. Set to 1 by the first batch and incremented by each
	 * non-empty later batch.
	 */
	private int mCurrentCursor;

	private LinearLayout mRootLayout;
	private PlayerListView mListView;
	private FriendsAdapter mFriendsAdapter;
	private FriendsAdapter mEmptyAdapter;
	/**
	 * Set only from the first batch. Later batches go to the adapter through appendMore, not into
	 * this list.
	 */
	private List<User> mFriends = null;

	private SinaWeiboProx mProx;

	private String mGameName;
	private DGCInternal mDgcInternal;

	/**
	 * Download-link text appended to every invitation. Empty when no usable update URL exists.
	 */
	private String mSuffixFinal ;

	public SinaFriendListView(Profile profile) {
		super(profile);
		// Gives the list an adapter with no rows while the friend requests are still pending.
		mEmptyAdapter = new FriendsAdapter(profile, new ArrayList<User>());
	}
	
	private void addView() {
		// Margins are in density-independent units; at density 1.5 the 25 top margin becomes 37
		// pixels.
		float density = Configuration.getDensity(mProfile);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (25 * density);
		params.leftMargin = (int) (10 * density);
		params.rightMargin = (int) (10 * density);

		mListView = new PlayerListView(mProfile);
		mListView.setAdapter(mEmptyAdapter);
		
		mRootLayout.addView(mListView, params);
	}
	
	private void handleMore() {
		// With no pages left, the loading footer is shown for 200 ms and then cleared, so a tap
		// gets visible feedback without any request.
		if (mCurrentCursor >= mAllPages) {
			final PlayerListView plv = this.mListView;
			plv.setFooterLoading(true);
			plv.postDelayed(new Runnable() {
				@Override
				public void run() {
					plv.setFooterLoading(false);
				}
			}, 200);
		} else {
			mListView.setFooterLoading(true);
			updateFriend(mCurrentCursor);
		}
	}
	
	private void updateFriend(int cursor) {
		// Start index is one-based: at cursor 1 this asks for "21" with count "20", the second
		// batch.
		mProx.getCurUserFriends(String.valueOf(cursor * PER_QUERY_COUNT + 1),
				String.valueOf(PER_QUERY_COUNT),
				new SocialProx.GetFriendsCallback() {

					@Override
					public void onSuccess(List<User> friends) {
						// A null or empty batch leaves the cursor unchanged, so the next footer
						// tap asks for the same range again.
						if (friends != null && friends.size() > 0) {
							mCurrentCursor ++;
							// The adapter is still null here if the first batch failed or came
							// back empty; this branch then installs a fresh one.
							if (mFriendsAdapter != null) {
								mFriendsAdapter.appendMore(friends);
							} else {
								mFriendsAdapter = new FriendsAdapter(mProfile,
										friends);
								mListView.setAdapter(mFriendsAdapter);
							}

							if(mFriendsAdapter.getCount() >0){
								mListView.setDataListNotEmpty();
							}else{
								mListView.setNoData();
								mListView.setNoDataDescription("你好像什么都不关注！");
							}
						}

						// Cleared on every success so the footer can be tapped again, even when
						// nothing new arrived.
						mListView.setFooterLoading(false);
					}

					@Override
					public void onFail(String error) {
						mListView.setFooterLoading(false);
					}
				});
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		// The cast holds because returnParent supplies a vertical LinearLayout.
		mRootLayout = (LinearLayout) parent;
		addView();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();

		mDgcInternal = DGCInternal.getInstance();
		mGameName = mDgcInternal.getCurrentGame().name;
		
		UpdateInfo info = mDgcInternal.getUpdateInfo();

		// The suffix stays empty unless the update info has a non-empty URL starting with "http".
		String strmsg = "";
		if(info != null){
			String url = info.url;
			if (url != null && !"".equals(url) && url.startsWith("http")) {
				strmsg = "下载地址：" + url;
			}
		}
		mSuffixFinal = strmsg;

		OAuthConstant oAuthConstant = OAuthConstant.getInstance();

		// The current weibo's credentials must be set before getCurWeibo is read, and the result
		// is cast to the Sina proxy.
		oAuthConstant.setCurWeibo("sina", DGCInternal.getInstance()
				.getCurPlayerSinaInfo().sinaToken, DGCInternal.getInstance()
				.getCurPlayerSinaInfo().sinaSecret);

		mProx = (SinaWeiboProx) oAuthConstant.getCurWeibo();
		
		mProx.getFriendsIds(new SocialProx.GetFriendIdsCallback() {
			@Override
			public void onSuccess(List<String> idList) {

				final int size = idList.size();
				LogUtil.e(TAG, "size:" + size);
				// Rounds up: 45 ids give 45/20 + 1 = 3 pages, 40 ids give 2, and 0 ids give 0.
				int allPages = (size % PER_QUERY_COUNT > 0) ? (size / PER_QUERY_COUNT + 1)
						: (size / PER_QUERY_COUNT);
				mAllPages = allPages;
				LogUtil.e(TAG, "size:" + allPages);

				// The first batch is requested only after the page count is known, using start
				// "-1" rather than the one-based index that updateFriend computes.
				mProx.getCurUserFriends("-1", String
						.valueOf(PER_QUERY_COUNT),
						new SocialProx.GetFriendsCallback() {
							@Override
							public void onSuccess(List<User> friends) {

								if (friends != null && friends.size() > 0) {
									// Marks one batch as loaded, so the next footer tap asks from
									// index 21.
									mCurrentCursor = 1;
									mListView.setDataListNotEmpty();
									mFriends = friends;
									mFriendsAdapter = new FriendsAdapter(
											mProfile, mFriends);
									mListView.setAdapter(mFriendsAdapter);
								} else {
									mListView.setNoData();
									mListView.setNoDataDescription("你好像什么都不关注！");
								}
							}

							@Override
							public void onFail(String error) {
								mListView.setNetError();
								mListView.setNetErrorDescription("获取好友信息失败");
							}
						});

			}

			@Override
			public void onFail(String error) {
				mListView.setNetError();
				mListView.setNetErrorDescription("获取好友信息失败");
			}

		});
	}

	@Override
	protected ViewGroup returnParent(Profile profile) {
		LinearLayout linearLayout = new LinearLayout(profile);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		return linearLayout;
	}

	/**
	 * Builds friend rows that show an avatar, the screen name and a right-pointing arrow. A
	 * ViewHolder stored in each row's tag lets recycled rows skip the rebuild.
	 */
	static class FriendsAdapter extends DGCBaseAdapter<User> {
		public FriendsAdapter(Profile profile, List<User> datas) {
			super(profile, datas);
		}

		/**
		 * View ids for the row's children. ID_ICON is also the anchor for the nickname's RIGHT_OF
		 * rule.
		 */
		private static final int ID_ICON = 64;
		private static final int ID_NICKNAME = 65;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Profile profile = this.mProfile;
			final DGCInternal dgcInternal = DGCInternal.getInstance();

			User friend = getObject(position);

			View view;
			// New rows are built in full. Recycled rows only get fresh text and a fresh image
			// through their holder.
			if (convertView == null) {
				float density = Configuration.getDensity(profile);
				RelativeLayout relativeLayout = new RelativeLayout(profile);
				relativeLayout.setBackgroundDrawable(dgcInternal
						.getDrawable(R.drawable.dgc_list_item_bg_selector));

				relativeLayout.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				ImageView icon = new ImageView(profile);
				icon.setId(ID_ICON);
				icon.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				icon.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
				icon.setPadding(Math.round(3 * density), 1, Math
						.round(4 * density), Math.round(6 * density));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) (65 * density), (int) (65 * density));
				layoutParams.leftMargin = (int) (12 * density);
				layoutParams.topMargin = (int) (12 * density);
				relativeLayout.addView(icon, layoutParams);
				BitmapRequest.fillImageView(friend.user_image_url, icon);

				TextView content = generateTextView(profile, ID_NICKNAME,
						friend.user_srceen_name, Profile.getDefaultTextSize(),
						-1, -1,
						null);
				content.setTextColor(0xff224faa);
				content.setShadowLayer(1.0f, 0, 1, 0xfff6f6f6);

				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				layoutParams.leftMargin = (int) (10 * density);
				layoutParams.topMargin = (int) (10 * density);
				relativeLayout.addView(content, layoutParams);

				ImageView iconRight = new ImageView(profile);
				iconRight.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_goleft));
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				relativeLayout.addView(iconRight, layoutParams);

				ViewHolder holder = new ViewHolder();
				holder.icon = icon;
				holder.nickname = content;
				relativeLayout.setTag(holder);

				view = relativeLayout;
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.nickname.setText(friend.user_srceen_name);

				ImageView icon = holder.icon;
				// The recycled icon is reset to the default head first, so the row does not keep
				// the previous friend's picture while the new one is requested.
				icon.setImageDrawable(dgcInternal
						.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				BitmapRequest.fillImageView(friend.user_image_url, icon);

				view = convertView;
			}

			return view;
		}

		@Override
		protected boolean isUpdatable() {
			return true;
		}
	}

	private final class PlayerListView extends LoadingListView {
		public PlayerListView(Context context) {
			super(context);
		}

		@Override
		public void onFooterClicked() {
			// Taps are ignored while a batch is loading, so one page is never requested twice at
			// once.
			if (!isLoading()) {
				handleMore();
			}
		}

		@Override
		public void onHeadClicked() {

		}

		@Override
		public void onItemClicked(final int position) {

			// Each item tap asks for confirmation before anything is posted. Cancelling does
			// nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
			builder.setMessage("是否确定邀请您微博的好友和你一齐玩游戏");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is looked up in the first-batch list mFriends.
							User user = mFriends.get(position);
							SinaWeiboProx proxy = (SinaWeiboProx) OAuthConstant
									.getInstance().getCurWeibo();
							// The message names the game three times as a hashtag, mentions the
							// friend by user_name, and ends with the download suffix. A failed
							// post is silently ignored.
							proxy.postMessage("微博、游戏，一个都不能少！#乐逗游戏#"
									+ "#" + mGameName + "#"
									+ "很时尚也很好玩。@"
									+ user.user_name
									+ "，赶快加入我的队伍，"
									+ "感受#"
									+ mGameName
									+ "#的别样精彩吧。"
									+ "#" + mGameName + "#" + mSuffixFinal,
									new SocialProx.PostMessageCallback() {

										@Override
										public void onSuccess() {
											DGCInternal.getInstance()
													.makeToast("恭喜您，邀请好友成功");
										}

										@Override
										public void onFail(String error) {

										}
									});
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
		}

	}

	static class ViewHolder {
		ImageView icon;
		TextView nickname;
	}

}
