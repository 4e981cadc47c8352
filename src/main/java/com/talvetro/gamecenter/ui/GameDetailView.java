/*
 * Builds a game's page inside addPage's scrolling layout: an info block, an optional download
 * button, and three rows. One listener sends each row, by its id, to the leaderboard, achievement
 * or challenge view for the same game. addPage is static so the game's other screens, such as
 * ChallengeView, build the same scrolling page with a subtitle.
 */
package com.talvetro.gamecenter.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

/**
 * A game's page: its icon, name, brand and description, and rows that open its leaderboards, its
 * achievements and its challenges.
 */
public class GameDetailView extends AbstractView {
	/**
	 * These ids route the row clicks in mClickListener.
	 */
	private static final int ID_LEADERBOARDS = 71;
	private static final int ID_ACHIEVEMENTS = 72;
	private static final int ID_CHALLENGES = 73;

	private Game mGame;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_LEADERBOARDS:
				new LeaderboardListView(mProfile, mGame).bringSelfToFront();
				break;
			case ID_ACHIEVEMENTS:
				new AchievementsView(mProfile, mGame).bringSelfToFront();
				break;
			case ID_CHALLENGES:
				new ChallengeView(mProfile, mGame).bringSelfToFront();
				break;
			}
		}
	};

	public GameDetailView(Profile profile, Game game) {
		super(profile);
		mGame = game;
	}

	@Override
	public void enrichContent(ViewGroup root) {
		Profile profile = mProfile;
		DGCInternal dgc = DGCInternal.getInstance();
		float density = Configuration.getDensity(profile);
		int margin = (int) (7 * density);
		LinearLayout page = addPage(profile, root, mGame.name);

		// icon, name and brand beside it, the description below
		RelativeLayout info = new RelativeLayout(profile);
		info.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		info.setPadding(margin, margin, margin, margin);
		ImageView icon = new ImageView(profile);
		// The ids 64, 65 and 66 anchor the RelativeLayout rules below, so they must stay unique
		// within the info block.
		icon.setId(64);
		// The default icon shows until BitmapRequest fills in the game's large icon.
		icon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_game_default_big));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (90 * density), (int) (90 * density));
		info.addView(icon, lp);
		BitmapRequest.fillImageView(Game.getLargeIconUrl(mGame), icon);
		TextView name = generateTextView(profile, 65, mGame.name, 18, -1, -1, null);
		name.setTextColor(Profile.getFirstLineTextColor());
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The name sits right of the icon, and the brand sits right of the icon and below the
		// name.
		lp.addRule(RelativeLayout.RIGHT_OF, 64);
		lp.leftMargin = margin;
		info.addView(name, lp);
		TextView brand = generateTextView(profile, 66, mGame.brand, 15, -1, -1, null);
		brand.setTextColor(0xFF606060);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, 64);
		lp.addRule(RelativeLayout.BELOW, 65);
		lp.leftMargin = margin;
		info.addView(brand, lp);
		TextView description = generateTextView(profile, -1, mGame.description, 15, -1, -1, null);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The description sits below the icon and spans the full width.
		lp.addRule(RelativeLayout.BELOW, 64);
		lp.topMargin = margin;
		info.addView(description, lp);
		page.addView(info, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// another game than this one can be fetched from the market by its bundle id
		Game current = dgc.getCurrentGame();
		// The button is shown only when the game has a bundle id and is not the current game; with
		// no current game it is always shown.
		if (mGame.bundle_id != null && (current == null || !mGame.id.equals(current.id))) {
			TextView download = generateTextView(profile, -1, "下载游戏", 16, Gravity.CENTER,
					R.drawable.dgc_btn_download_game, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Opens the market page for the bundle id. If no installed app
								// handles the market URI, the catch shows a toast instead of
								// crashing.
								mProfile.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + mGame.bundle_id)));
							} catch (ActivityNotFoundException e) {
								DGCInternal.getInstance().makeToast("没有可以下载游戏的应用");
							}
						}
					});
			download.setTextColor(Color.WHITE);
			download.setPadding(0, margin, 0, margin);
			page.addView(download, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		page.addView(row(ID_LEADERBOARDS, "排行榜", R.drawable.dgc_btn_icon_score, R.drawable.dgc_list_item_bg_selector));
		page.addView(row(ID_ACHIEVEMENTS, "成就", R.drawable.dgc_btn_icon_achieve, R.drawable.dgc_list_item_bg_selector));
		// For example, 3 active challenges read "挑战 (3)", and 0 reads just "挑战".
		String challenges = mGame.totalActiveChallenges > 0 ? "挑战 (" + mGame.totalActiveChallenges + ")" : "挑战";
		// The last row uses the last-item background so the list's bottom edge looks closed.
		page.addView(row(ID_CHALLENGES, challenges, R.drawable.dgc_btn_icon_challenge,
				R.drawable.dgc_list_item_last_bg_selector));
	}

	/**
	 * A page that scrolls, under a subtitle, added to the root: the game's screens (this one, its
	 * leaderboards, achievements and challenges) lay out their content in it.
	 */
	static LinearLayout addPage(Profile profile, ViewGroup root, String title) {
		float density = Configuration.getDensity(profile);
		int margin = (int) (7 * density);
		ScrollView scroll = new ScrollView(profile);
		root.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		LinearLayout page = new LinearLayout(profile);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setPadding(margin, (int) (10 * density), margin, margin);
		// The page wraps its content in height so that the ScrollView can scroll it.
		scroll.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView subtitle = generateTextView(profile, -1, title, 16, Gravity.CENTER, R.drawable.dgc_bg_subtitle, null);
		subtitle.setTextColor(Color.WHITE);
		page.addView(subtitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return page;
	}

	/** A row with an icon on the left and the arrow on the right. */
	private TextView row(int id, String text, int iconId, int bg) {
		DGCInternal dgc = DGCInternal.getInstance();
		float density = Configuration.getDensity(mProfile);
		TextView row = generateTextView(mProfile, id, text, 16, Gravity.CENTER_VERTICAL, bg, mClickListener);
		row.setTextColor(Profile.getFirstLineTextColor());
		Drawable icon = dgc.getDrawable(iconId);
		// setCompoundDrawables draws a drawable at its bounds, so bounds must be set first: 45
		// units for the icon and 30 for the arrow.
		icon.setBounds(0, 0, (int) (45 * density), (int) (45 * density));
		Drawable arrow = dgc.getDrawable(R.drawable.dgc_img_goleft);
		arrow.setBounds(0, 0, (int) (30 * density), (int) (30 * density));
		row.setCompoundDrawables(icon, null, arrow, null);
		row.setCompoundDrawablePadding((int) (15 * density));
		int pad = (int) (15 * density);
		row.setPadding(pad, pad, pad, pad);
		// The params are set on the view itself because enrichContent adds rows without passing
		// params.
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
