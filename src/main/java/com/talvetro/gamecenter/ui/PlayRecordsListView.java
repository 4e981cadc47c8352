/*
 * Shows a player's game records under a titled header, with the list fetched in pages from
 * PlayRecords.listPlayRecords. enrichContent builds the header and an empty list, then
 * onFinishInit requests the first page and either shows an empty or error state or swaps in an
 * adapter holding the records. Clicking the list footer fetches the next page using the cursor
 * saved in mNextCursor and appends it to the shared mAdapter. Clicking an item opens that record's
 * game in a GameDetailView.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.resource.PlayRecord.PlayRecords;
import com.talvetro.gamecenter.resource.PlayRecord.PlayRecords.ListCallback;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

public final class PlayRecordsListView extends AbstractView {

	private PRListView mRecordList;
	private PlayRecordsAdapter mAdapter;

	private Player mPlayer;
	/**
	 * Page cursor shared by the first load and the footer loads: -2 means no page has returned
	 * yet, so the request is sent with a null cursor; -1 means the server reported the last page;
	 * any other value is sent as the next cursor.
	 */
	private int mNextCursor = -2;

	public PlayRecordsListView(Profile profile, Player player) {
		super(profile);
		this.mPlayer = player;
	}

	@Override
	public void enrichContent(ViewGroup container) {
		// 1. 标题栏
		final Profile profile = mProfile;
		final float density = Configuration.getDensity(profile);
		RelativeLayout rl = (RelativeLayout) container;
		// Margins scale with screen density, e.g. density 1.5 gives 7 * 1.5 = 10.5, truncated to
		// 10 px.
		final int margin = (int) (density * 7);
		TextView subtitle = generateTextView(profile, 16, mPlayer.nickname + "的游戏", 16,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, R.drawable.dgc_bg_subtitle, null);
		subtitle.setTextColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, (int) (10 * density), margin, 0);
		rl.addView(subtitle, lp);

		// 2. 游戏记录列表
		PRListView prlv = new PRListView(profile);
		mRecordList = prlv;
		prlv.setDivider(null);
		// A zero cache hint and a transparent selector remove the default list background and
		// press highlight, leaving each row's own background selector to show state.
		prlv.setCacheColorHint(0);
		prlv.setSelector(new ColorDrawable(0x00000000));
		// An empty adapter is set here so the list is valid before the network answers; mAdapter
		// stays null until a non-empty page replaces it.
		prlv.setAdapter(new PlayRecordsAdapter(profile, new ArrayList<PlayRecord>()));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The list is laid out below id 16, the same number passed when building the subtitle, so
		// it starts under the header.
		lp.addRule(RelativeLayout.BELOW, 16);
		lp.setMargins(margin, 0, margin, 0);
		rl.addView(prlv, lp);
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		PlayRecords.listPlayRecords(mPlayer.id, new ListCallback() {
            @Override
            public void onFail(String error) {
                // A failed first load leaves the empty placeholder adapter in place and shows the
                // network-error state with a message naming the player.
                mRecordList.setNetError();
                StringBuilder description = new StringBuilder("无法获取").append(
                        mPlayer.nickname).append("的游戏信息");
                mRecordList.setNetErrorDescription(description);
            }

            @Override
            public void onSuccess(PlayRecords records) {
                // The cursor is saved before the emptiness check, so a later footer click
                // continues from this page even when the list shows no data.
                mNextCursor = records.next_cursor;
                List<PlayRecord> playRecordsList = records.playRecords;
                if (playRecordsList.size() <= 0) {
                    mRecordList.setNoData();
                    mRecordList.setNoDataDescription(new StringBuilder(String.valueOf(mPlayer.nickname))
                            .append("还没有玩过任何游戏").toString());
                } else {
                    mRecordList.setDataListNotEmpty();
                    PlayRecordsAdapter adapter = new PlayRecordsAdapter(mProfile, playRecordsList);
                    mAdapter = adapter;
                    mRecordList.setAdapter(adapter);
                }
            }
        });

	}

	private final class PRListView extends LoadingListView {

		public PRListView(Context context) {
			super(context);
		}

		@Override
		public void onFooterClicked() {
			// The isLoading guard stops a second click from sending a duplicate request while one
			// is pending.
			if (!isLoading()) {
				final PRListView prlv = mRecordList;
				// 1. 加载更多
				prlv.setFooterLoading(true);
				int nFromNext = mNextCursor;
				// On the last page no request is sent; the footer spinner still shows for 200 ms
				// and is then cleared, so the click gets visible feedback.
				if (-1 == nFromNext) { // 已为最后一页，无需加载
					prlv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prlv.setFooterLoading(false);
                        }
                    }, 200);
				} else {
					// For example, a saved cursor of 20 is sent as "20", while -2 becomes null and
					// fetches from the start.
					String nextCursor = -2 == nFromNext ? null : String.valueOf(nFromNext);
					PlayRecords.listPlayRecords(mPlayer.id, nextCursor, null, new ListCallback() {
                        @Override
                        public void onFail(String error) {
                            prlv.setFooterLoading(false);
                        }

                        @Override
                        public void onSuccess(PlayRecords records) {
                            prlv.setFooterLoading(false);
                            mNextCursor = records.next_cursor;
                            List<PlayRecord> playRecordsList = records.playRecords;
                            // mAdapter is null when the first load failed or returned nothing, so
                            // the first page obtained here creates the adapter instead of
                            // appending.
                            if (mAdapter != null) {
                                mAdapter.appendMore(playRecordsList);
                            } else {
                                mAdapter = new PlayRecordsAdapter(mProfile, playRecordsList);
                                mRecordList.setAdapter(mAdapter);
                            }
                            // The empty or non-empty state is decided from the adapter's total
                            // count, not from this page alone, so an empty later page keeps
                            // earlier rows visible.
                            if (mAdapter.getCount() <= 0) {
                                mRecordList.setNoData();
                                mRecordList.setNoDataDescription(new StringBuilder(String.valueOf(mPlayer.nickname))
                                        .append("还没有玩过任何游戏").toString());
                            } else {
                                mRecordList.setDataListNotEmpty();
                            }
                        }
                    });
				}
			}

		}

		@Override
		public void onHeadClicked() {

		}

		@Override
		public void onItemClicked(int index) {
			// The index is looked up in mAdapter, the adapter holding the loaded records.
			Game selectedGame = mAdapter.getObject(index).game;
			new GameDetailView(mProfile, selectedGame).bringSelfToFront();
		}

	}

	private final class PlayRecordsAdapter extends DGCBaseAdapter<PlayRecord> {

		@Override
		protected boolean isUpdatable() {
			return true;
		}

		public PlayRecordsAdapter(Profile profile, List<PlayRecord> data) {
			super(profile, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built in code once and cached in a ViewHolder; a recycled row only rebinds
			// the name, brand and icon.
			final Profile profile = mProfile;
			final PlayRecord record = getObject(position);
			final Game game = record.game;
			View view = convertView;
			DGCInternal internal = DGCInternal.getInstance();
			if (view == null) {
				float density = Configuration.getDensity(profile);

				RelativeLayout rl = new RelativeLayout(profile);

				ImageView gameIcon = new ImageView(profile);
				// Ids 1 and 2 anchor the relative layout: the name sits right of the icon (id 1)
				// and the brand sits right of the icon and below the name (id 2).
				int id = 1;
				gameIcon.setId(id);
				Drawable defaultIconDrawable = internal.getDrawable(R.drawable.dgc_icon_game_default_small);
				gameIcon.setImageDrawable(defaultIconDrawable);
				// The icon is 58 dp square, e.g. 116 px at density 2.0.
				LayoutParams iconlp = new LayoutParams((int) (58 * density), (int) (58 * density));
				iconlp.topMargin = (int) (12 * density);
				iconlp.leftMargin = (int) (12 * density);
				rl.addView(gameIcon, iconlp);
				// The default icon is set first so the row shows a placeholder until fillImageView
				// delivers the game's bitmap.
				BitmapRequest.fillImageView(game.icon_url, gameIcon);

				int color = 0xFF0E77DC;
				TextView gameNameTextView = generateTextView(profile, 2, game.name, Profile.getDefaultTextSize(),
						-1, -1, null);
				gameNameTextView.setTextColor(color);
				LayoutParams gamenamelp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				gamenamelp.addRule(RelativeLayout.RIGHT_OF, id);
				gamenamelp.leftMargin = (int) (10 * density);
				gamenamelp.topMargin = (int) (10 * density);

				rl.addView(gameNameTextView, gamenamelp);

				TextView companyTextView = generateTextView(profile, 3, game.brand, Profile.getDefaultTextSize()
						- Profile.getDefaultTextSizeGradient(), -1, -1, null);
				companyTextView.setTextColor(0xFF909090);
				LayoutParams companylp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				companylp.addRule(RelativeLayout.RIGHT_OF, id);
				companylp.addRule(RelativeLayout.BELOW, 2);
				companylp.leftMargin = (int) (10 * density);
				companylp.topMargin = (int) (5 * density);

				rl.addView(companyTextView, companylp);

				ImageView arrow = new ImageView(profile);
				arrow.setImageDrawable(internal.getDrawable(R.drawable.dgc_img_goleft));
				LayoutParams arrowlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				arrowlp.addRule(RelativeLayout.CENTER_VERTICAL);
				arrowlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rl.addView(arrow, arrowlp);

				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.icon = gameIcon;
				viewHolder.gameName = gameNameTextView;
				viewHolder.companyName = companyTextView;

				view = rl;
				view.setTag(viewHolder);
				view.setBackgroundDrawable(internal.getDrawable(R.drawable.dgc_list_item_bg_selector));
				// AbsListView.LayoutParams are needed here because the row's parent is the list,
				// not a RelativeLayout.
				view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			} else {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				viewHolder.gameName.setText(game.name);
				viewHolder.companyName.setText(game.brand);
				ImageView icon = viewHolder.icon;
				Drawable defaultIconDrawable = internal.getDrawable(R.drawable.dgc_icon_game_default_small);
				// Resetting to the default icon before loading stops a recycled row from briefly
				// showing the previous game's icon.
				icon.setImageDrawable(defaultIconDrawable);
				BitmapRequest.fillImageView(game.icon_url, icon);
			}
			return view;
		}

	}

	private final class ViewHolder {

		ImageView icon;
		TextView gameName;
		TextView companyName;
	}

}
