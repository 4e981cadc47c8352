/*
 * Builds one player's page in a vertical LinearLayout and fills it from mPlayer. enrichContent
 * makes the views and shows the fields the given Player already holds. onFinishInit then fetches
 * the player and the activity list; a successful fetch is copied into mPlayer with copyPlayer, and
 * updatePlayerInfo redraws. One click listener routes the buttons by id. follow creates or
 * destroys a friendship, then updates every FriendTabView on the dashboard's stack. Whether the
 * page is the player's own is decided against the current player when the page is built.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's page: avatar, nickname, level, points, gender and counts; buttons to the player's
 * friends and games; the activities of the player and of the players followed. The own page (the
 * home tab) leads to EditProfileView and SearchFriendsFromSnsView, another player's page adds or
 * removes that player as a friend. The player is loaded again when the page opens, so its fields
 * (is_friend among them) are the server's.
 */
public class ProfileView extends AbstractView {

	/**
	 * The buttons' ids, which the shared listener switches on.
	 */
	private static final int ID_FRIENDS = 31;
	/**
	 * These are only needed to be distinct within this page, for the shared listener's switch.
	 */
	private static final int ID_GAMES = 32;
	private static final int ID_EDIT = 33;
	private static final int ID_FIND = 34;
	private static final int ID_FOLLOW = 35;

	/**
	 * The reference never changes; callbacks update the object in place through copyPlayer.
	 */
	private final Player mPlayer;
	private ImageView mAvatar;
	private TextView mNickname;
	private TextView mLevel;
	private TextView mInfo;
	/**
	 * Only another player's page has this button. It stays null on the own page, which
	 * updatePlayerInfo checks.
	 */
	private TextView mFollow;
	private ActivitiesListView mActivities;
	private LoadingEventWrapper mPlayerLoading;

	private final class ActivitiesListView extends LoadingListView {

		private ActivitiesAdapter mAdapter;

		public ActivitiesListView(Context context) {
			super(context);
		}

		@Override
		public void onFooterClicked() {
			// The isLoading guard keeps a second tap from starting a second request while one is
			// running.
			if (!isLoading()) {
				setFooterLoading(true);
				loadActivities();
			}
		}

		@Override
		public void onHeadClicked() {
		}

		@Override
		public void onItemClicked(int position) {
			Player player = mAdapter.getObject(position).player;
			// An activity by this page's own player opens nothing; any other player's opens a new
			// page on top.
			if (!mPlayer.equals(player)) {
				new ProfileView(mProfile, player).bringSelfToFront();
			}
		}
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_FRIENDS:
				new FriendsListView(mProfile, mPlayer).bringSelfToFront();
				break;
			case ID_GAMES:
				new PlayRecordsListView(mProfile, mPlayer).bringSelfToFront();
				break;
			case ID_EDIT:
				new EditProfileView(mProfile).bringSelfToFront();
				break;
			case ID_FIND:
				new SearchFriendsFromSnsView(mProfile).bringSelfToFront();
				break;
			case ID_FOLLOW:
				// The toggle follows isFriend as last received, so it removes a friend and adds a
				// non-friend.
				follow(!mPlayer.isFriend);
				break;
			}
		}
	};

	public ProfileView(Profile profile, Player player) {
		super(profile);
		mPlayer = player;
	}

	/**
	 * Without a current player, no page counts as the own page.
	 */
	private boolean isOwn() {
		Player me = DGCInternal.getInstance().getCurrentPlayer();
		return me != null && me.equals(mPlayer);
	}

	@Override
	protected ViewGroup returnParent(Profile profile) {
		// Must stay a vertical LinearLayout, because enrichContent casts the root to one and
		// stacks the sections in order.
		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	@Override
	public void enrichContent(ViewGroup root) {
		Profile profile = mProfile;
		DGCInternal dgc = DGCInternal.getInstance();
		float density = Configuration.getDensity(profile);
		int gap = (int) (7 * density);
		LinearLayout layout = (LinearLayout) root;

		// avatar beside nickname and fields, on the own page's or another player's background
		LinearLayout info = new LinearLayout(profile);
		info.setGravity(Gravity.CENTER_VERTICAL);
		info.setPadding(gap, gap, gap, gap);
		// The background is chosen once, when the page is built.
		info.setBackgroundDrawable(dgc.getDrawable(isOwn() ? R.drawable.dgc_bg_mainprofile : R.drawable.dgc_bg_friend_profile));
		mAvatar = new ImageView(profile);
		mAvatar.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt));
		info.addView(mAvatar, new LinearLayout.LayoutParams((int) (80 * density), (int) (80 * density)));
		LinearLayout texts = new LinearLayout(profile);
		texts.setOrientation(LinearLayout.VERTICAL);
		mNickname = generateTextView(profile, -1, null, Profile.getDefaultTextSize() + 4, -1, -1, null);
		mNickname.setTextColor(Profile.getFirstLineTextColor());
		texts.addView(mNickname);
		mLevel = generateTextView(profile, -1, null, Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
		texts.addView(mLevel);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (12 * density);
		info.addView(texts, lp);
		layout.addView(info, margins(gap, (int) (10 * density)));

		// the details slide out above their handle, which opens and closes them
		mInfo = generateTextView(profile, -1, null, Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
		mInfo.setBackgroundColor(Color.WHITE);
		LinearLayout handle = new LinearLayout(profile);
		final TextView handleText = generateTextView(profile, -1, "详细资料 ▼", 14, Gravity.CENTER, -1, null);
		handle.addView(handleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		final Panel2 details = new Panel2(profile, handle, mInfo, density,
				dgc.getDrawable(R.drawable.dgc_img_info_handle_02), 0);
		// after Panel2, which sets the content's padding from the title's height
		mInfo.setPadding(gap, gap, gap, gap);
		handleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handle's arrow is set from isOpen after the toggle, so it follows the
				// panel's state.
				details.setOpen(!details.isOpen(), false);
				handleText.setText(details.isOpen() ? "详细资料 ▲" : "详细资料 ▼");
			}
		});
		layout.addView(details, margins(gap, 0));

		LinearLayout buttons = new LinearLayout(profile);
		addButton(buttons, ID_FRIENDS, "好友", R.drawable.dgc_profile_friends_selector);
		addButton(buttons, ID_GAMES, "游戏", R.drawable.dgc_profile_game_selector);
		if (isOwn()) {
			addButton(buttons, ID_EDIT, "编辑资料", R.drawable.dgc_btn_short_blue);
			addButton(buttons, ID_FIND, "找朋友", R.drawable.dgc_btn_findfriend);
		} else {
			// The follow button starts with no text or background; updatePlayerInfo sets both from
			// isFriend.
			mFollow = addButton(buttons, ID_FOLLOW, null, -1);
		}
		layout.addView(buttons, margins(gap, gap));

		// shows while the player loads, and its refresh button when that failed
		mPlayerLoading = new LoadingEventWrapper(0) {
			@Override
			public void onRefresh(int tag) {
				loadPlayer();
			}
		};
		// Placed after the buttons, so the loading row sits between them and the activities
		// heading.
		mPlayerLoading.setLoadingView(profile, -1, margins(gap, gap), layout);

		Profile.addHeadView(profile, layout, margins(gap, gap), "动态", -1);
		ActivitiesListView list = new ActivitiesListView(profile);
		mActivities = list;
		list.setDivider(null);
		list.setCacheColorHint(0);
		list.setSelector(new ColorDrawable(0));
		list.setAdapter(new ActivitiesAdapter(profile, new ArrayList<Activities>()));
		// A height of 0 with weight 1 gives the list the remaining height.
		lp = new LinearLayout.LayoutParams(-1, 0, 1f);
		lp.setMargins(gap, 0, gap, 0);
		layout.addView(list, lp);

		// Shows the fields the given Player already has until the server's answer arrives.
		updatePlayerInfo();
	}

	/**
	 * Full-width params with the given side and top margins and no bottom margin.
	 */
	private static LinearLayout.LayoutParams margins(int side, int top) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(side, top, side, 0);
		return lp;
	}

	private TextView addButton(LinearLayout row, int id, String text, int bg) {
		TextView tv = generateTextView(mProfile, id, text, 16, Gravity.CENTER, bg, mClickListener);
		tv.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * Configuration.getDensity(mProfile)), 1f);
		// These 2 px margins are not scaled by density.
		lp.setMargins(2, 0, 2, 0);
		row.addView(tv, lp);
		return tv;
	}

	/**
	 * Shows the player's fields again, e.g. after EditProfileView saved a new nickname.
	 */
	public void updatePlayerInfo() {
		Player p = mPlayer;
		mNickname.setText(p.nickname);
		mLevel.setText("等级 " + p.level + "    积分 " + p.points);
		// An index outside the array, such as -1, shows an empty gender.
		String gender = p.gender >= 0 && p.gender < Player.GENDER_STRINGS.length ? Player.GENDER_STRINGS[p.gender] : "";
		// The registration line is left out when created is null.
		mInfo.setText("性别 " + gender + "\n好友 " + p.totalFriendsCount + "    游戏 " + p.totalGamesCount
				+ (p.created == null ? "" : "\n注册于 " + DGCUtils.getHowLongStr(p.created)));
		BitmapRequest.fillImageView(p.avatarUrl, mAvatar);
		if (mFollow != null) {
			mFollow.setText(p.isFriend ? "取消关注" : "加为好友");
			mFollow.setTextColor(0xFF404040);
			mFollow.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
					p.isFriend ? R.drawable.dgc_btn_delfriend : R.drawable.dgc_btn_addfriend));
		}
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		// The two requests start together and finish independently, each updating its own part of
		// the page.
		loadPlayer();
		loadActivities();
	}

	private void loadPlayer() {
		Player.getPlayer(mPlayer.id, new Player.GetPlayerCallback() {

			@Override
			public void onSuccess(Player player) {
				mPlayer.copyPlayer(player);
				// Success hides the loading row; a failure shows its refresh, which calls
				// loadPlayer again.
				mPlayerLoading.setLoadingSuccess();
				updatePlayerInfo();
			}

			@Override
			public void onFail(String reason) {
				mPlayerLoading.setLoadFailed();
				DGCInternal.getInstance().makeToast(reason);
			}
		});
	}

	private void loadActivities() {
		Activities.listActivities(mPlayer.id, new Activities.ListActivitiesCallback() {

			@Override
			public void onSuccess(List<Activities> activities) {
				ActivitiesListView list = mActivities;
				list.setFooterLoading(false);
				if (activities.isEmpty()) {
					list.setNoData();
					// The empty-list text names the player whose page this is.
					list.setNoDataDescription(mPlayer.nickname + "还没有动态");
				} else {
					list.setDataListNotEmpty();
					// Each answer replaces the adapter with the full list, so a footer reload
					// shows a new list rather than adding to the old one.
					list.mAdapter = new ActivitiesAdapter(mProfile, activities);
					list.setAdapter(list.mAdapter);
				}
			}

			@Override
			public void onFail(String reason) {
				mActivities.setFooterLoading(false);
				mActivities.setNetError();
				mActivities.setNetErrorDescription("无法获取动态：" + reason);
			}
		});
	}

	/**
	 * Follows or stops following the player; an open friends tab adds or removes it in its list.
	 */
	private void follow(final boolean add) {
		final Profile profile = mProfile;
		// The overlay covers the dashboard and takes touches until either callback releases it.
		profile.setLoading(null);
		Player.GetPlayerCallback cb = new Player.GetPlayerCallback() {

			@Override
			public void onSuccess(Player player) {
				profile.releaseLoading();
				// The server's answer is copied in, so the button's text and background follow the
				// returned isFriend.
				mPlayer.copyPlayer(player);
				updatePlayerInfo();
				// Every FriendTabView on the stack is updated, so the friends list is already
				// current when Back returns to it.
				for (AbstractView view : profile.getViewStrategy().getAllViews(FriendTabView.class)) {
					if (add) {
						((FriendTabView) view).addFriend(mPlayer);
					} else {
						((FriendTabView) view).removeFriend(mPlayer);
					}
				}
				DGCInternal.getInstance().makeToast(add ? "已关注" + mPlayer.nickname : "已取消关注");
			}

			@Override
			public void onFail(String reason) {
				profile.releaseLoading();
				DGCInternal.getInstance().makeToast(reason);
			}
		};
		if (add) {
			Friendship.create(mPlayer.id, cb);
		} else {
			Friendship.destroy(mPlayer.id, cb);
		}
	}
}
