/*
 * Builds the page for one leaderboard. Two tab bars pick the scope (everyone or friends) and the
 * period (today, this week or all time). Each pick starts one of six HighScore list requests, and
 * the answer becomes rows under the player's own-rank line. enrichContent must build the tabs,
 * mMyScore and mList before onFinishInit makes the first load, because load touches all of them.
 * The click listener and load share the tab state in mFriends and mPeriod. The counter mLoads lets
 * each callback tell whether a newer load has started since it was sent.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

import java.util.List;

/**
 * One leaderboard's ranks: everyone's or the friends', of today, this week or all time, best
 * first, with the player's own rank and score above the list.
 */
public class LeaderboardView extends AbstractView {
	/**
	 * These ids are set on the tab views. The listener tells scope tabs from period tabs by them,
	 * and mPeriod stores a period id directly, so no period id may equal a scope id.
	 */
	private static final int ID_EVERYONE = 81;
	private static final int ID_FRIENDS = 82;
	private static final int ID_TODAY = 83;
	private static final int ID_WEEK = 84;
	private static final int ID_ALL_TIME = 85;

	private Leaderboard mLeaderboard;
	private boolean mFriends;
	/**
	 * The page opens on everyone's all-time ranks, since mFriends starts false.
	 */
	private int mPeriod = ID_ALL_TIME;
	/** Counts the loads, so that only the answer of the latest one fills the list. */
	private int mLoads;
	private TextView mMyScore;
	private LinearLayout mList;
	private View[] mScopeTabs;
	private View[] mPeriodTabs;

	private View.OnClickListener mTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A scope tab changes only mFriends, and any other id becomes mPeriod, so each bar
			// keeps the other's choice. For example, Friends then Today loads the friends' day
			// rank.
			int id = v.getId();
			if (id == ID_EVERYONE || id == ID_FRIENDS) {
				mFriends = id == ID_FRIENDS;
			} else {
				mPeriod = id;
			}
			// Clicking the tab that is already selected still reloads.
			load();
		}
	};

	public LeaderboardView(Profile profile, Leaderboard leaderboard) {
		super(profile);
		mLeaderboard = leaderboard;
	}

	@Override
	public void enrichContent(ViewGroup root) {
		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		// Pixels from dp, truncated by the cast. For example, density 1.5 gives 10.5, so 10 px.
		int margin = (int) (7 * density);
		LinearLayout page = GameDetailView.addPage(profile, root, mLeaderboard.title + " 排行榜");

		// The ids, words and backgrounds are read by the same index in tabs, so each call's arrays
		// must have the same length.
		mScopeTabs = tabs(page, new int[] { ID_EVERYONE, ID_FRIENDS }, new String[] { "全部玩家", "好友" },
				new int[] { R.drawable.dgc_btn_panel_l_selector, R.drawable.dgc_btn_panel_r_selector });
		mPeriodTabs = tabs(page, new int[] { ID_TODAY, ID_WEEK, ID_ALL_TIME }, new String[] { "今日", "本周", "全部" },
				new int[] { R.drawable.dgc_btn_score_today_selector, R.drawable.dgc_btn_score_week_selector,
						R.drawable.dgc_btn_score_alltime_selector });

		// The line starts with no text; load clears it and fill sets it.
		mMyScore = generateTextView(profile, -1, null, 16, Gravity.CENTER_VERTICAL, R.drawable.dgc_bg_myscore, null);
		mMyScore.setTextColor(Color.WHITE);
		mMyScore.setPadding((int) (15 * density), margin, margin, margin);
		page.addView(mMyScore, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mList = new LinearLayout(profile);
		mList.setOrientation(LinearLayout.VERTICAL);
		page.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** A bar of tabs of equal width, added to the page. */
	private View[] tabs(LinearLayout page, int[] ids, String[] words, int[] bgs) {
		LinearLayout bar = new LinearLayout(mProfile);
		View[] tabs = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TextView tab = generateTextView(mProfile, ids[i], words[i], 15, Gravity.CENTER, bgs[i], mTabListener);
			int pad = (int) (12 * Configuration.getDensity(mProfile));
			tab.setPadding(0, pad, 0, pad);
			// A width of 0 with weight 1 splits the bar equally; -2 is WRAP_CONTENT.
			bar.addView(tab, new LinearLayout.LayoutParams(0, -2, 1f));
			tabs[i] = tab;
		}
		page.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return tabs;
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		// ViewStrategy.bringToFront calls this once, after enrichContent and show, so the tabs and
		// list already exist here.
		load();
	}

	/** Asks for the rank list that the tabs select. */
	private void load() {
		for (View tab : mScopeTabs) {
			// Comparing the two booleans selects exactly one scope tab: friends when mFriends is
			// true, everyone when it is false.
			select(tab, (tab.getId() == ID_FRIENDS) == mFriends);
		}
		for (View tab : mPeriodTabs) {
			select(tab, tab.getId() == mPeriod);
		}
		// Each load takes the next number, and its callbacks act only while that number is still
		// the latest. For example, tapping Today and then Week quickly gives loads 1 and 2; if
		// load 1's answer arrives late, it is dropped.
		final int load = ++mLoads;
		// The old rows and own line go at once, and a placeholder shows until the answer arrives.
		mMyScore.setText("");
		mList.removeAllViews();
		mList.addView(generateTextView(mProfile, -1, "正在加载排名...", 16, Gravity.CENTER, -1, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		HighScore.ListRankCallback cb = new HighScore.ListRankCallback() {
			@Override
			public void onSuccess(List<HighScore> list) {
				if (load == mLoads) {
					fill(list);
				}
			}

			@Override
			public void onFail(String reason) {
				if (load == mLoads) {
					mList.removeAllViews();
					mList.addView(generateTextView(mProfile, -1, "无法获取排名: " + reason, 16, Gravity.CENTER, -1,
							null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		};
		String id = mLeaderboard.id;
		if (mPeriod == ID_TODAY) {
			if (mFriends) {
				HighScore.listFriendsDayRank(id, cb);
			} else {
				HighScore.listDayRank(id, cb);
			}
		} else if (mPeriod == ID_WEEK) {
			if (mFriends) {
				HighScore.listFriendsWeekRank(id, cb);
			} else {
				HighScore.listWeekRank(id, cb);
			}
		} else if (mFriends) {
			HighScore.listFriendsAllRank(id, cb);
		} else {
			HighScore.listAllRank(id, cb);
		}
	}

	private static void select(View tab, boolean selected) {
		tab.setSelected(selected);
		((TextView) tab).setTextColor(selected ? Color.WHITE : 0xFF404040);
	}

	/** Rows of rank, name and score in the list's order, and the player's own line. */
	private void fill(List<HighScore> list) {
		mList.removeAllViews();
		Player me = DGCInternal.getInstance().getCurrentPlayer();
		String mine = "你在这一时段还没有成绩";
		// A null list counts as empty.
		int count = list == null ? 0 : list.size();
		// On an empty list the loop does not run, and the own line keeps the "no score yet" text.
		if (count == 0) {
			mList.addView(generateTextView(mProfile, -1, "这一时段还没有人上榜", 16, Gravity.CENTER,
					R.drawable.dgc_bg_tablist_bottom, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		float density = Configuration.getDensity(mProfile);
		int pad = (int) (15 * density);
		for (int i = 0; i < count; i++) {
			HighScore score = list.get(i);
			String name = score.player == null ? "" : score.player.nickname;
			// The rank shown is the list index plus one, so the list must arrive best first. For
			// example, the player at index 2 reads 第3名.
			if (me != null && score.player != null && me.id.equals(score.player.id)) {
				mine = "我的排名: 第" + (i + 1) + "名    分数: " + score.score;
			}
			RelativeLayout row = new RelativeLayout(mProfile);
			row.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
					i != count - 1 ? R.drawable.dgc_list_item_bg_selector : R.drawable.dgc_list_item_last_bg_selector));
			row.setPadding(pad, pad, pad, pad);
			// Every row's rank view has id 91. Each row is its own RelativeLayout, so the name's
			// RIGHT_OF rule resolves within its row.
			TextView rank = generateTextView(mProfile, 91, String.valueOf(i + 1), 16, Gravity.CENTER,
					R.drawable.dgc_bg_scorenumber, null);
			rank.setTextColor(Color.WHITE);
			// The rank column is a fixed 45 dp wide.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (45 * density), -2);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			row.addView(rank, lp);
			TextView nameView = generateTextView(mProfile, -1, name, 16, -1, -1, null);
			nameView.setTextColor(Profile.getFirstLineTextColor());
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, 91);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.leftMargin = pad;
			row.addView(nameView, lp);
			TextView scoreView = generateTextView(mProfile, -1, String.valueOf(score.score), 16, -1, -1, null);
			scoreView.setTextColor(0xffd35e00);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			row.addView(scoreView, lp);
			mList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The own line is set only after the loop, either to the matched rank or to the default
		// text.
		mMyScore.setText(mine);
	}
}
