/*
 * Shows one game's achievements: enrichContent builds a page with a summary line and a Shelf, and
 * onFinishInit asks for the current player's achievements in all games. ofGame narrows the answer
 * to this game, and show counts it into the summary and hands it to the Shelf. The Shelf draws a
 * badge per achievement and binds the band when a badge is opened. A failed request leaves the
 * shelf empty and puts the reason in the summary.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.PAInAllGames;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.request.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A game's achievements with the player's progress, on the shelf: a bright badge for one reached,
 * a grey one with the share reached otherwise. A badge opens the band under its line with the
 * achievement's title, description and state.
 */
final class AchievementsView extends AbstractView {
	/**
	 * The game whose achievements are shown; its id selects the group in ofGame.
	 */
	private Game mGame;
	/**
	 * Shows loading text first, then either the reached count or the failure reason.
	 */
	private TextView mSummary;
	private Shelf mShelf;

	public AchievementsView(Profile profile, Game game) {
		super(profile);
		mGame = game;
	}

	@Override
	public void enrichContent(ViewGroup root) {
		Profile profile = mProfile;
		// 7 dp in pixels: at density 2.0 the summary gets 14 pixels of padding above and below.
		int margin = (int) (7 * Configuration.getDensity(profile));
		LinearLayout page = GameDetailView.addPage(profile, root, mGame.name + "的成就");
		// Passing -1 for id and background keeps the TextView defaults; the placeholder text shows
		// until the request ends.
		mSummary = generateTextView(profile, -1, "正在加载成就...", 16, Gravity.CENTER, -1, null);
		mSummary.setPadding(0, margin, 0, margin);
		page.addView(mSummary, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mShelf = new Shelf(profile);
		mShelf.addToParent(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		// The player is read when the view first shows, not when it is built.
		final String playerId = DGCInternal.getInstance().getCurrentPlayer().id;
		new JsonRequest() {
			@Override
			public String getPath() {
				return "playerachievements/allgames";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("player_id", playerId);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES;
			}

			@Override
			public void onSuccess(Object result) {
				// The answer covers every game; ofGame picks out this game's entries before show
				// counts them and lays them out.
				show(ofGame((PAInAllGames) result));
			}

			@Override
			public void onFail(String reason) {
				mSummary.setText("无法获取成就: " + reason);
			}
		}.makeRequest();
	}

	/** The player's achievements in this view's game, from those of all games. */
	private List<PlayerAchievement> ofGame(PAInAllGames all) {
		// A group is matched by the game of its first entry, since groups carry no game id of
		// their own. With groups for games "A" and "B", an mGame.id of "B" returns the second
		// list. Empty groups and groups whose first entry lacks an achievement or game are passed
		// over.
		if (all != null && all.pas != null) {
			for (PAInAllGames.PAInOneGame one : all.pas) {
				List<PlayerAchievement> list = one.pasInOneGame;
				if (list != null && !list.isEmpty() && list.get(0).achievement != null
						&& list.get(0).achievement.game != null && mGame.id.equals(list.get(0).achievement.game.id)) {
					return list;
				}
			}
		}
		// No match gives a new empty list, so show prints the no-achievements line instead of a
		// count.
		return new ArrayList<PlayerAchievement>();
	}

	private void show(List<PlayerAchievement> list) {
		int reached = 0;
		for (PlayerAchievement pa : list) {
			reached += isReached(pa) ? 1 : 0;
		}
		// For percents 1.0, 0.5 and 1.0 the summary reads 已达成 2 / 3.
		mSummary.setText(list.isEmpty() ? "该游戏还没有设置任何成就" : "已达成 " + reached + " / " + list.size());
		mShelf.assignObjects(list);
	}

	private static boolean isReached(PlayerAchievement pa) {
		// Any percent of 1 or more counts, so a value above 1 is reached too.
		return pa.percent >= 1f;
	}

	private static String percentText(PlayerAchievement pa) {
		// 0.456 becomes 45.6 and rounds to 46, giving "46%".
		return Math.round(pa.percent * 100) + "%";
	}

	/**
	 * Fills the BookStore hooks: the generate methods build empty views, and the bind methods put
	 * one PlayerAchievement into them.
	 */
	private final class Shelf extends BookStore<PlayerAchievement> {
		Shelf(Profile profile) {
			super(profile);
		}

		@Override
		public View generateLineItem() {
			TextView badge = new TextView(mProfile);
			badge.setGravity(Gravity.CENTER);
			badge.setTextSize(11);
			return badge;
		}

		@Override
		public void bindLineItem(PlayerAchievement pa, View item) {
			TextView badge = (TextView) item;
			boolean reached = isReached(pa);
			badge.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
					reached ? R.drawable.dgc_icon_acv_default : R.drawable.dgc_icon_acv_default_grey));
			badge.setTextColor(reached ? Color.WHITE : 0xFF202020);
			badge.setText(reached ? "达成" : percentText(pa));
		}

		@Override
		public View generateHiddenItem() {
			float density = Configuration.getDensity(mProfile);
			int pad = (int) (15 * density);
			RelativeLayout band = new RelativeLayout(mProfile);
			band.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			BookStore.HiddenHolder holder = new BookStore.HiddenHolder();
			holder.arrow = new ImageView(mProfile);
			holder.arrow.setImageDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_arrowdown));
			band.addView(holder.arrow, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// Id 31 is the anchor for the BELOW rules of line2 and grow, so it must stay unique
			// within the band and match those rules.
			holder.line1 = generateTextView(mProfile, 31, null, 15, -1, -1, null);
			holder.line1.setTextColor(0xFF3E2723);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = pad;
			lp.topMargin = (int) (10 * density);
			band.addView(holder.line1, lp);
			holder.right = generateTextView(mProfile, 32, null, 15, -1, -1, null);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = pad;
			lp.topMargin = (int) (10 * density);
			band.addView(holder.right, lp);
			holder.line2 = generateTextView(mProfile, -1, null, 13, -1, -1, null);
			holder.line2.setTextColor(0xFF5D4037);
			// One line only, so a long description does not make the band taller.
			holder.line2.setSingleLine();
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 31);
			lp.leftMargin = pad;
			band.addView(holder.line2, lp);
			holder.grow = generateTextView(mProfile, -1, null, 13, -1, -1, null);
			holder.grow.setTextColor(0xFF5D4037);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 31);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = pad;
			band.addView(holder.grow, lp);
			// The holder rides on the tag, so bindHiddenItem and onClickOver reach the four views
			// without looking them up.
			band.setTag(holder);
			return band;
		}

		@Override
		public void bindHiddenItem(PlayerAchievement pa, View hiddenItem) {
			BookStore.HiddenHolder holder = (BookStore.HiddenHolder) hiddenItem.getTag();
			boolean reached = isReached(pa);
			// An entry without an achievement shows an empty title and description, but still
			// shows its state and progress.
			holder.line1.setText(pa.achievement == null ? "" : pa.achievement.title);
			holder.line2.setText(pa.achievement == null ? "" : pa.achievement.description);
			holder.right.setText(reached ? "已达成" : "未达成");
			holder.right.setTextColor(reached ? 0xFF2E7D32 : 0xFFC62828);
			holder.grow.setText("进度 " + percentText(pa));
		}

		/** The band's arrow points at the badge that opened it; null leaves the band as it is. */
		@Override
		protected void onClickOver(View hiddenItem, int centerX) {
			if (hiddenItem != null) {
				ImageView arrow = ((BookStore.HiddenHolder) hiddenItem.getTag()).arrow;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
				// Centers the arrow under the badge: with centerX 100 and an arrow 24 wide, the
				// margin is 88. Near the left edge, centerX 5 would give -7, which is held at 0.
				lp.leftMargin = Math.max(0, centerX - arrow.getDrawable().getIntrinsicWidth() / 2);
				arrow.setLayoutParams(lp);
			}
		}
	}
}
