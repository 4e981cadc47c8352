/*
 * Shows a titled, scrollable list of one game's leaderboards, where tapping a row opens that
 * leaderboard's detail view. enrichContent builds the title, a scroll view placed below it and the
 * inner vertical list, then hands that list to the loading wrapper. onFinishInit then requests the
 * leaderboards for mGame.id with mCallback. On success each leaderboard becomes a row, with a
 * distinct background on the last one, or a placeholder text appears when there are none. On
 * failure the wrapper is marked failed, and its refresh hook repeats the same request with the
 * same callback.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

final class LeaderboardListView extends AbstractView {
	private Game mGame;
	private LoadingEventWrapper mWrapper;
	private LinearLayout mLinearLayout;

	public LeaderboardListView(Profile profile, Game game) {
		super(profile);
		this.mGame = game;
		// The wrapper is created here so it already exists when enrichContent calls
		// setLoadingView.
		this.mWrapper = new EventWrapper(0);
	}

	@Override
	public void enrichContent(ViewGroup parent) {
		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		RelativeLayout parentLayout = (RelativeLayout) parent;
		// The title gets this id so the scroll view can be placed BELOW it; the id only has to be
		// unique among this RelativeLayout's children.
		final int titleId = 16;
		TextView view = generateTextView(profile, titleId, mGame.name + "的排行榜",
				16, Gravity.CENTER, R.drawable.dgc_bg_subtitle, null);
		view.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The same 7 dp inset (14 px at density 2) is used for the title margins and the list
		// padding, so rows line up with the title.
		int left = (int) (7 * density);
		params.setMargins(left, (int) (10 * density), left, 0);
		parentLayout.addView(view, params);

		// let's add the scroll-view
		ScrollView scrollView = new ScrollView(profile);
		params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, titleId);
		parentLayout.addView(scrollView, params);

		mLinearLayout = new LinearLayout(profile);
		mLinearLayout.setPadding(left, 0, left, 0);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollView.addView(mLinearLayout, fparams);

		// The wrapper shows its loading state inside mLinearLayout until the callback reports
		// success or failure.
		mWrapper.setLoadingView(profile, -1,
				mLinearLayout);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Leaderboard.listLeaderboards(mGame.id, mCallback);
	}

	private Leaderboard.ListLeaderboardsCallback mCallback = new Leaderboard.ListLeaderboardsCallback() {

		@Override
		public void onSuccess(List<Leaderboard> datas) {
			mWrapper.setLoadingSuccess();

			// An empty result takes the else branch and adds a single grey placeholder row instead
			// of list rows.
			final int amount = datas.size();
			if (amount > 0) {
				LinearLayout parentLayout = mLinearLayout;
				Leaderboard item;
				View v;
				for (int i = 0; i < amount; i++) {
					item = datas.get(i);
					v = generateView(mProfile, item);
					// Only the final row gets the last-item background; with three items, indices
					// 0 and 1 use the regular selector and index 2 uses the last-item one.
					v.setBackgroundDrawable(DGCInternal.getInstance()
							.getDrawable(
									i != amount - 1 ? R.drawable.dgc_list_item_bg_selector
											: R.drawable.dgc_list_item_last_bg_selector));
					// The leaderboard is stored as the tag so that the single shared click
					// listener can recover which row was tapped.
					v.setTag(item);
					v.setOnClickListener(mClickListener);
					parentLayout.addView(v);
				}
			} else { // 没有排行榜的显示页面
				TextView view = generateTextView(
						mProfile,
						-1,
						"该游戏还没有设置任何排行榜",
						16,
						Gravity.CENTER,
						R.drawable.dgc_bg_tablist_bottom,
						null);
				view.setTextColor(0xFF909090);
				mLinearLayout.addView(view, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		@Override
		public void onFail(String reason) {
			mWrapper.setLoadFailed();
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Leaderboard set in onSuccess, so each tap opens a new LeaderboardView
			// for that entry.
			Leaderboard leaderboard = (Leaderboard) v.getTag();
			LeaderboardView lv = new LeaderboardView(mProfile, leaderboard);
			lv.bringSelfToFront();
		}
	};

	/**
	 * Each row is a RelativeLayout holding a 58 dp square icon, vertically centred with a 15 dp
	 * left margin, and a one-line title to its right.
	 */
	private final static View generateView(Profile profile, Leaderboard obj) {
		float density = Configuration.getDensity(profile);

		RelativeLayout layout = new RelativeLayout(profile);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView iconView = new ImageView(profile);
		// The id 16 only needs to be unique within this row's layout, where RIGHT_OF refers to it.
		final int iconId = 16;
		iconView.setId(iconId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (58 * density), (int) (58 * density));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftMargin = (int) (15 * density);
		params.leftMargin = leftMargin;
		layout.addView(iconView, params);
		// The icon is filled asynchronously from the leaderboard's small-icon URL into this
		// ImageView.
		BitmapRequest.fillImageView(Leaderboard.getSmallIconUrl(obj), iconView);

		final TextView contentView = generateTextView(profile, -1, obj.title, 16,
				-1, -1, null);
		contentView.setSingleLine(true);
		contentView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 lets the marquee scroll indefinitely when the title is too long for
		// one line.
		contentView.setMarqueeRepeatLimit(-1);
		contentView.setTextColor(Profile.getFirstLineTextColor());
		Drawable d = DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_goleft);
		// setCompoundDrawables uses the drawable's own bounds, so the arrow is sized explicitly to
		// 30 dp square before it is attached.
		d.setBounds(0, 0, (int) (30 * density), (int) (30 * density));
		contentView.setCompoundDrawables(null, null, d, null);
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = leftMargin;
		params.addRule(RelativeLayout.RIGHT_OF, iconId);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(contentView, params);
		return layout;
	}

	private final class EventWrapper extends LoadingEventWrapper {
		public EventWrapper(int mode) {
			super(mode);
		}

		@Override
		public void onRefresh(int mode) {
			Leaderboard.listLeaderboards(mGame.id, mCallback);
		}
	}
}
