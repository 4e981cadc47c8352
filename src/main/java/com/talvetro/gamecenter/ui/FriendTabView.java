/*
 * Builds a screen with two tabs, a friends list and a followers list, filled through listFriends
 * and listFollowers on the current player. enrichContent lays out an add-friends button, a
 * subtitle bar, the tab row and two PlayerListViews stacked in the same area, and switchToTab
 * shows only one of them. onFinishInit requests the first page of each list, and the callbacks
 * install a FriendsAdapter holding the results and record the next cursor. Footer clicks go to
 * handleMore, which uses that cursor to fetch and append further pages. mCurrentTab links the tab
 * listener, isFriendsTab and the item and footer handlers.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

final class FriendTabView extends AbstractView {
	
	/**
	 * Ids given through setId so RelativeLayout rules and mClickListener can find these views;
	 * they must stay distinct from each other and from the literal 16 used for the subtitle bar in
	 * enrichContent.
	 */
	private static final int ID_FACE_TO_FACE = 115;
	private static final int ID_MY_FOLLOWERS = 21;
	private static final int ID_MY_FRIENDS = 22;
	private static final int ID_TAB_LAYOUT = 23;
	
	/**
	 * Turns Player objects into list rows, and overrides isUpdatable to true so append, appendMore
	 * and remove take effect.
	 */
	static class FriendsAdapter extends DGCBaseAdapter<Player> {
		
		/**
		 * These ids only need to be unique within one row's RelativeLayout, where the layout rules
		 * refer to them.
		 */
		private static final int ID_ICON = 64;
		private static final int ID_LEDOU_ICON = 67;
		private static final int ID_NICKNAME = 65;
		private static final int ID_SINA_ICON = 68;
		private static final int ID_STATUS = 66;
		
		public FriendsAdapter(Profile p, List<Player> list) {
			super(p, list);
		}
	
		/**
		 * On the first call for a row, builds the whole view tree and caches its parts in a
		 * ViewHolder. When the list hands back a recycled row, it rewrites only the fields that
		 * depend on the player.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Profile profile = mProfile;
			Player player = getObject(position);
			DGCInternal dgc = DGCInternal.getInstance();
			
			View container;
			if (convertView == null) {
				// Every size below is scaled by this factor; at 1.5 the 65-unit icon becomes
				// (int)97.5 = 97 pixels.
				float factor = Configuration.getDensity(profile);
	
				RelativeLayout rl = new RelativeLayout(profile);
				rl.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_list_item_bg_selector));
	
				ImageView iv_icon = new ImageView(profile);
				iv_icon.setId(ID_ICON);
				iv_icon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				iv_icon.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
				// Math.round rounds rather than truncates, so at a factor of 1.5 the left padding
				// is round(4.5) = 5.
				iv_icon.setPadding(Math.round(3 * factor), 1, Math.round(4 * factor), Math.round(6 * factor));
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int)(65 * factor), (int)(65 * factor));
				layoutParam.leftMargin = (int)(12 * factor);
				layoutParam.topMargin = (int)(12 * factor);
				rl.addView(iv_icon, layoutParam);
				
				// The default head drawable set above stays visible until BitmapRequest fills in
				// the avatar.
				BitmapRequest.fillImageView(player.avatarUrl, iv_icon);
				
				ImageView iv_sina_icon = new ImageView(profile);
				iv_sina_icon.setId(ID_SINA_ICON);
				if (player.isSinaBinded) {
					iv_sina_icon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_sico_sina16));
				}
				layoutParam = new RelativeLayout.LayoutParams((int)(16 * factor), (int)(16 * factor));
				layoutParam.leftMargin = (int)(10 * factor);
				layoutParam.topMargin = (int)(20 * factor);
				// The badge view keeps its fixed 16-unit slot even when it has no image, so the
				// nickname that sits right of it stays at the same offset for every row.
				layoutParam.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				rl.addView(iv_sina_icon, layoutParam);
				
				TextView nickname = generateTextView(profile, ID_NICKNAME, player.nickname, Profile.getDefaultTextSize(), -1, -1, null);
				nickname.setTextColor(0xff224faa);
				nickname.setShadowLayer(1, 0, 1, 0xfff6f6f6);
				layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.RIGHT_OF, ID_SINA_ICON);
				layoutParam.leftMargin = (int)(10 * factor);
				layoutParam.topMargin = (int)(10 * factor);
				rl.addView(nickname, layoutParam);
				
				TextView status = generateTextView(profile, ID_STATUS, "等级 " + player.level, Profile.getDefaultTextSize() - Profile.getDefaultTextSizeGradient(), -1, -1, null);
				status.setTextColor(0xff797979);
				layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				// Status sits right of the avatar and below the nickname, not beside the badge.
				layoutParam.addRule(RelativeLayout.BELOW, ID_NICKNAME);
				layoutParam.topMargin = (int)(15 * factor);
				layoutParam.leftMargin = (int)(10 * factor);
				rl.addView(status, layoutParam);				
	
				ImageView right = new ImageView(profile);
				right.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_goleft));
				layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rl.addView(right, layoutParam);
				
				// Stored in the row's tag so the recycle branch can reach its views without
				// searching the tree.
				ViewHolder holder = new ViewHolder();
				holder.icon = iv_icon;
				holder.nickname = nickname;
				holder.status = status;
				holder.sinaIcon = iv_sina_icon;
				rl.setTag(holder);
				
				// AbsListView.LayoutParams, because the row's parent is the list itself.
				rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				container = rl;
			} else {
				container = convertView;
				ViewHolder holder = (ViewHolder)convertView.getTag();
				holder.nickname.setText(player.nickname);
				holder.status.setText("等级 " + player.level);
				
				// Reset icon
				ImageView iv = holder.icon;
				// Resetting first stops a recycled row from showing the previous player's avatar
				// while the new one loads.
				iv.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
				BitmapRequest.fillImageView(player.avatarUrl, iv);
				
				// Reset sina icon
				iv = holder.sinaIcon;
				// Cleared first, so a player without the badge does not inherit one from the row's
				// earlier player.
				iv.setImageDrawable(null);
				if (player.isSinaBinded) {
					iv.setImageDrawable(dgc.getDrawable(R.drawable.dgc_sico_sina16));
				}
			}
			
			return container;
		}
		
		protected boolean isUpdatable() {
			return true;
		}
	}
	static class ViewHolder {
		ImageView icon;
		TextView nickname;
		ImageView sinaIcon;
		TextView status;
	}
	
	private final class PlayerListView extends LoadingListView {
		
		public PlayerListView(Context context) {
			super(context);
		}
		
		@Override
		public void onFooterClicked() {
			// Footer clicks made while a load is in progress are ignored, which avoids firing a
			// second request for the same page.
			if (!isLoading())
				handleMore(isFriendsTab());
		}

		@Override
		public void onHeadClicked() {
		}
	
		@Override
		public void onItemClicked(int position) {
			// The clicked list is the visible one, so the current tab decides which adapter to
			// read from.
			FriendsAdapter adapter = isFriendsTab() ? mFriendsAdapter : mFollowersAdapter;
			Player player = adapter.getObject(position);
			ProfileView pv = new ProfileView(mProfile, player);
			pv.bringSelfToFront();
		}
	}
	
	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the add-friends button uses this listener; other ids do nothing.
			if (ID_FACE_TO_FACE == id) {
				InviteFriendsView ifv = new InviteFriendsView(mProfile);
				ifv.bringSelfToFront();
			}
		}
	};
	
	/**
	 * Handles the first friends page from onFinishInit. On success it installs a fresh adapter
	 * rather than appending, and stores next_cursor for handleMore.
	 */
	private final Player.ListFriendsOrFollowersCallback mFriendsCallback = new Player.ListFriendsOrFollowersCallback() {
		
		@Override
		public void onFail(String reason) {
			mListFriends.setNetError();
			mListFriends.setNetErrorDescription("获取好友信息失败");
		}
		
		@Override
		public void onSuccess(Player.FriendsOrFollowers fof) {
			mNextFriendsCursor = fof.next_cursor;
			List<Player> playerList = fof.playerList;
			
			final int size = playerList.size();
			// With an empty page the list keeps its empty adapter, and mFriendsAdapter stays as it
			// was.
			if (size <= 0) {
				mListFriends.setNoData();
				mListFriends.setNoDataDescription("你好像什么都不关注！");
			} else {
				mListFriends.setDataListNotEmpty();
				FriendsAdapter adapter = new FriendsAdapter(mProfile, playerList);
				mFriendsAdapter = adapter;
				mListFriends.setAdapter(adapter);
			}
		}
	};
	/**
	 * Same first-page handling as mFriendsCallback, applied to the followers list, its cursor and
	 * its adapter.
	 */
	private final Player.ListFriendsOrFollowersCallback mFollowersCallback = new Player.ListFriendsOrFollowersCallback() {
		
		@Override
		public void onFail(String reason) {
			mListFollowers.setNetError();
			mListFollowers.setNetErrorDescription("获取粉丝信息失败");
		}
		
		@Override
		public void onSuccess(Player.FriendsOrFollowers fof) {
			mNextFollowersCursor = fof.next_cursor;
			List<Player> playerList = fof.playerList;
			
			final int size = playerList.size();
			if (size <= 0) {
				mListFollowers.setNoData();
				mListFollowers.setNoDataDescription("你隐藏的太深了，没有一个追你的粉丝！");
			} else {
				mListFollowers.setDataListNotEmpty();
				FriendsAdapter adapter = new FriendsAdapter(mProfile, playerList);
				mFollowersAdapter = adapter;
				mListFollowers.setAdapter(adapter);
			}
		}
	};
	
	/**
	 * Both adapters stay null until a non-empty page arrives, or, for friends, until addFriend
	 * runs.
	 */
	private FriendsAdapter mFollowersAdapter;
	
	private FriendsAdapter mFriendsAdapter;
	
	private PlayerListView mListFollowers;
	private PlayerListView mListFriends;
	
	private View mCurrentTab;
	/**
	 * One empty adapter shared by both lists, so they have something to show until real data
	 * arrives.
	 */
	private FriendsAdapter mEmptyAdapter;
	// -2: no cursor yet, load from the start
	private int mNextFriendsCursor = -2;
	private int mNextFollowersCursor = -2;
	
	/**
	 * Clicks on the tab that is already selected are ignored. Otherwise it recolours and selects
	 * the new tab, switches list visibility, and restores the old tab. mCurrentTab is updated
	 * last, so isFriendsTab still reports the old tab until this handler finishes.
	 */
	private final View.OnClickListener mTabListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			View currentTab = mCurrentTab;
			
			if (v != currentTab) {
				TextView tabView = (TextView)v;
				tabView.setTextColor(0xffffffff);
				
				int id = v.getId();
				switchToTab(id);
				
				currentTab.setSelected(false);
				TextView tv = (TextView)currentTab;
				tv.setTextColor(0xff000000);
				v.setSelected(true);
				mCurrentTab = v;
			}
		}
	};

	/**
	 * The empty adapter is built here, before enrichContent attaches it to both lists.
	 */
	public FriendTabView(Profile p) {
		super(p);
		mEmptyAdapter = new FriendsAdapter(mProfile, new ArrayList<Player>());
	}
	
	/**
	 * Loads the next page for one list, chosen by isFriends, starting from that list's stored
	 * cursor.
	 */
	private void handleMore(final boolean isFriends) {
		int cursor = isFriends ? mNextFriendsCursor : mNextFollowersCursor;
		// -1: nothing more to load
		if (-1 == cursor) {
			// When nothing is left, the footer spinner is shown for 200 ms as feedback and no
			// request is sent.
			final LoadingListView llv = isFriends ? mListFriends : mListFollowers;
			llv.setFooterLoading(true);
			
			llv.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					llv.setFooterLoading(false);
				}
			}, 200);
		} else {
			Profile profile = mProfile;
			// A cursor of -2 sends null, which loads from the start; a cursor of 40 sends "40".
			String maxCursor = -2 == cursor ? null : 
				Integer.toString(cursor);
			Player player = DGCInternal.getInstance().getCurrentPlayer();
			
			if (isFriends) {
				mListFriends.setFooterLoading(true);
				player.listFriends(maxCursor, null, new Player.ListFriendsOrFollowersCallback() {
					
					@Override
					public void onFail(String reason) {
						mListFriends.setFooterLoading(false);
					}
					
					@Override
					public void onSuccess(Player.FriendsOrFollowers fof) {
						mListFriends.setFooterLoading(false);
						mNextFriendsCursor = fof.next_cursor;
						List<Player> playerList = fof.playerList;
						// The adapter may still be null if the first page was empty or failed, so
						// one is created here instead.
						if (mFriendsAdapter != null) {
							mFriendsAdapter.appendMore(playerList);
						} else {
							mFriendsAdapter = new FriendsAdapter(profile, playerList);
							mListFriends.setAdapter(mFriendsAdapter);
						}
						
						// This checks the total after appending, not the size of the page, to
						// decide between data and no-data states.
						if (mFriendsAdapter.getCount() > 0) {
							mListFriends.setDataListNotEmpty();
						} else {
							mListFriends.setNoData();
							mListFriends.setNoDataDescription("你好像什么都不关注！");
						}
					}
				});
			} else {
				mListFollowers.setFooterLoading(true);
				player.listFollowers(maxCursor, null, new Player.ListFriendsOrFollowersCallback() {
					
					@Override
					public void onFail(String reason) {
						mListFollowers.setFooterLoading(false);
					}
					
					@Override
					public void onSuccess(Player.FriendsOrFollowers fof) {
						mListFollowers.setFooterLoading(false);
						mNextFollowersCursor = fof.next_cursor;
						List<Player> playerList = fof.playerList;
						// Mirrors the friends branch for followers, using the followers cursor,
						// adapter and list.
						if (mFollowersAdapter != null) {
							mFollowersAdapter.appendMore(playerList);
						} else {
							mFollowersAdapter = new FriendsAdapter(profile, playerList);
							mListFollowers.setAdapter(mFollowersAdapter);
						}
						
						if (mFollowersAdapter.getCount() > 0) {
							mListFollowers.setDataListNotEmpty();
						} else {
							mListFollowers.setNoData();
							mListFollowers.setNoDataDescription("你隐藏的太深了，没有一个追你的粉丝！");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Reads mCurrentTab, which enrichContent sets, so this must not be called before layout.
	 */
	private boolean isFriendsTab() {
		return mCurrentTab.getId() == ID_MY_FRIENDS;
	}
	
	/**
	 * Any id other than ID_MY_FRIENDS shows the followers list.
	 */
	private void switchToTab(int id) {
		if (ID_MY_FRIENDS == id) {
			mListFriends.setVisibility(View.VISIBLE);
			mListFollowers.setVisibility(View.GONE);
		} else {
			mListFollowers.setVisibility(View.VISIBLE);
			mListFriends.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a player to the friends list, creating the adapter on first use.
	 */
	public void addFriend(Player player) {
		if (player != null) {
			FriendsAdapter adapter = mFriendsAdapter;
			if (adapter == null) {
				// A mutable ArrayList, because later append calls add to this same list.
				List<Player> list = new ArrayList<Player>(1);
				list.add(player);
				adapter = new FriendsAdapter(mProfile, list);
				mFriendsAdapter = adapter;
				mListFriends.setAdapter(adapter);
			} else {
				adapter.append(player);
			}
			mListFriends.setDataListNotEmpty();
		}
	}
	
	/**
	 * Casts content to RelativeLayout, so any other ViewGroup throws here. Every BELOW rule below
	 * depends on the ids set in this method.
	 */
	@Override
	public void enrichContent(ViewGroup content) {
		Profile profile = mProfile;
		float factor = Configuration.getDensity(profile);
		
		final RelativeLayout rl = (RelativeLayout)content;
		// Side margin shared by every block; at a factor of 2 it is 14 pixels.
		final int gap = (int)(7 * factor);
		TextView tv = generateTextView(profile, ID_FACE_TO_FACE, "", 16, Gravity.CENTER, 
				R.drawable.dgc_btn_addfriends, mClickListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(gap, (int)(10 * factor), gap, 0);
		rl.addView(tv, lp);
		
		// subtitle bar, id 16
		tv = generateTextView(profile, 16, "朋友", 16, Gravity.CENTER, 
				R.drawable.dgc_bg_subtitle, null);
		tv.setTextColor(0xFFFFFFFF);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(gap, (int)(10 * factor), gap, 0);
		lp.addRule(RelativeLayout.BELOW, ID_FACE_TO_FACE);
		rl.addView(tv, lp);
		
		LinearLayout ll = new LinearLayout(mProfile);
		ll.setId(ID_TAB_LAYOUT);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(gap, 0, gap, 0);
		// Refers to the subtitle bar by its literal id 16, so that id and this rule must change
		// together.
		lp.addRule(RelativeLayout.BELOW, 16);
		rl.addView(ll, lp);
		
		// A weight of 1 on both tabs, sharing this one params object, splits the row into equal
		// widths.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		// main tab
		tv = generateTextView(profile, ID_MY_FRIENDS, "我关注的", 15, Gravity.CENTER, 
								R.drawable.dgc_btn_allgames_selector, mTabListener);
		
		tv.setTextColor(0xFFFFFFFF);
		// The friends tab starts out selected, which matches the switchToTab call at the end of
		// this method.
		mCurrentTab = tv;
		tv.setSelected(true);
		ll.addView(tv, llp);
		
		tv = generateTextView(profile, ID_MY_FOLLOWERS, "我的粉丝", 15, Gravity.CENTER, 
				R.drawable.dgc_btn_mygames_selector, mTabListener);
		
		ll.addView(tv, llp);
		
		PlayerListView llv = new PlayerListView(mProfile);
		mListFriends = llv;
		llv.setDivider(null);
		llv.setCacheColorHint(0);
		// A transparent selector leaves pressed feedback to each row's own background selector.
		llv.setSelector(new ColorDrawable(0));
		llv.setAdapter(mEmptyAdapter);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Both lists use the same rule and margins, so they overlap exactly and visibility alone
		// decides which one shows.
		lp.addRule(RelativeLayout.BELOW, ID_TAB_LAYOUT);
		lp.setMargins(gap, 0, gap, 0);
		rl.addView(llv, lp);
		
		llv = new PlayerListView(mProfile);
		mListFollowers = llv;
		llv.setDivider(null);
		llv.setCacheColorHint(0);
		llv.setSelector(new ColorDrawable(0));
		llv.setAdapter(mEmptyAdapter);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TAB_LAYOUT);
		lp.setMargins(gap, 0, gap, 0);
		rl.addView(llv, lp);
		
		switchToTab(ID_MY_FRIENDS);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		
		// Two independent first-page requests with a null cursor; their callbacks can arrive in
		// either order.
		Player player = DGCInternal.getInstance().getCurrentPlayer();
		player.listFriends(null, null, mFriendsCallback);
		player.listFollowers(null, null, mFollowersCallback);
	}
	
	/**
	 * Does nothing until the friends adapter exists; remove matches the player with the List's own
	 * remove(Object).
	 */
	public void removeFriend(Player player) {
		if (player != null) {
			FriendsAdapter adapter = mFriendsAdapter;
			if (adapter != null) {
				adapter.remove(player);
			}
		}
	}
}
