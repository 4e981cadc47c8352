/*
 * Builds a game screen with a title, a two-button tab bar and two stacked game lists, of which
 * only the selected one is visible. enrichContent creates all of these views, with both lists
 * sharing mEmptyAdapter. onFinishInit then fires the first request for each tab at once, so the
 * played-games list fills before it is ever shown. Footer taps in either list go to handleMore,
 * which uses mCurrentMode to pick the list, adapter and cursor to page with. The tab listener
 * keeps mCurrentTab, mCurrentMode, list visibility and label colours in step.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabbed lists, recommended games and the current player's played games, each with its own
 * list view, adapter and page cursor. mCurrentMode is MODE_ALL_GAMES for recommended and
 * MODE_MY_GAMES for played.
 */
public class GameView extends AbstractView {
    /**
     * View ids given to the two tab labels; the tab listener and switchToTab compare the clicked
     * view's id against them.
     */
    private static final int ID_ALL_GAMES = 2012;
    private static final int ID_MY_GAMES = 2013;
    /**
     * handleMore and onItemClicked test only for MODE_ALL_GAMES and treat any other value as the
     * played-games tab.
     */
    private static final int MODE_ALL_GAMES = 1;
    private static final int MODE_MY_GAMES = 2;
    /**
     * Null until a non-empty page for its tab arrives; until then the list shows mEmptyAdapter.
     */
    private GamesAdapter mAllAdapter;
    /**
     * Placeholder with no games, set on both lists in enrichContent so they can be shown before
     * any response.
     */
    private GamesAdapter mEmptyAdapter;
    private GamesAdapter mMyGamesAdapter;
    /**
     * The selected tab label, compared by identity in the tab listener so that a click on the
     * already selected tab does nothing.
     */
    private View mCurrentTab;
    private int mCurrentMode;
    private GameListView mListAll;
    private GameListView mListMine;
    private TextView mTextAllGames;
    private TextView mTextMyGames;
    // -1: no further pages, -2: request without cursor
    private int mAllNextCursor = -2;
    private int mMyNextCursor = -2;
    /**
     * Handles the first recommended page, which onFinishInit requests without a cursor.
     */
    private Game.ListCallback mFirstMoreCB = new Game.ListCallback() {
        @Override
        public void onSuccess(Game.CursorGames games) {
            GameView.this.mAllNextCursor = games.nextCursor;
            List<Game> gamesList = games.games;
            // An empty first page shows the no-data state and leaves mAllAdapter null, so a later
            // footer load creates it.
            if (gamesList.size() <= 0) {
                GameView.this.mListAll.setNoData();
                GameView.this.mListAll.setNoDataDescription("没有推荐游戏");
                return;
            }
            GameView.this.mListAll.setDataListNotEmpty();
            GamesAdapter adapter = new GamesAdapter(GameView.this.mProfile, gamesList);
            GameView.this.mAllAdapter = adapter;
            GameView.this.mListAll.setAdapter(adapter);
        }

        @Override
        public void onFail(String reason) {
            // A failed first load puts the list in its network-error state, whereas failed footer
            // loads in handleMore only clear the spinner.
            GameView.this.mListAll.setNetError();
            GameView.this.mListAll.setNetErrorDescription("无法获取推荐游戏信息");
        }
    };
    /**
     * Handles the first page of the current player's play records, which onFinishInit requests.
     */
    private PlayRecord.PlayRecords.ListCallback mPRCallback = new PlayRecord.PlayRecords.ListCallback() {
        @Override
        public void onFail(String reason) {
            GameView.this.mListMine.setNetError();
            GameView.this.mListMine.setNetErrorDescription("无法获取我的游戏信息");
        }

        @Override
        public void onSuccess(PlayRecord.PlayRecords records) {
            GameView.this.mMyNextCursor = records.next_cursor;
            List<PlayRecord> list = records.playRecords;
            int size = list.size();
            if (size > 0) {
                GameView.this.mListMine.setDataListNotEmpty();
                // Each record is reduced to its game in the same order, e.g. three records give a
                // three-game list for the adapter.
                List<Game> gamesList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    gamesList.add(list.get(i).game);
                }
                GamesAdapter adapter = new GamesAdapter(GameView.this.mProfile, gamesList);
                GameView.this.mMyGamesAdapter = adapter;
                GameView.this.mListMine.setAdapter(adapter);
                return;
            }
            GameView.this.mListMine.setNoData();
            GameView.this.mListMine.setNoDataDescription("你还没有玩过任何游戏");
        }
    };
    private View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View tab) {
            boolean otherTab = tab != GameView.this.mCurrentTab;
            if (otherTab) {
                int id = tab.getId();
                // Visibility changes first; the mode, label colours and selection follow, all
                // keyed on the clicked id.
                GameView.this.switchToTab(id);
                switch (id) {
                    case GameView.ID_ALL_GAMES:
                        GameView.this.mCurrentMode = MODE_ALL_GAMES;
                        // The selected tab gets white text and the other black.
                        GameView.this.mTextAllGames.setTextColor(Color.WHITE);
                        GameView.this.mTextMyGames.setTextColor(Color.BLACK);
                        break;
                    case GameView.ID_MY_GAMES:
                        GameView.this.mCurrentMode = MODE_MY_GAMES;
                        GameView.this.mTextAllGames.setTextColor(Color.BLACK);
                        GameView.this.mTextMyGames.setTextColor(Color.WHITE);
                        break;
                }
                // Moves the selected state from the old tab to the new one before storing it, so
                // only the new label stays selected.
                GameView.this.mCurrentTab.setSelected(false);
                tab.setSelected(true);
                GameView.this.mCurrentTab = tab;
            }
        }
    };

    /**
     * Creates the shared empty adapter here, before enrichContent sets it on both lists.
     */
    public GameView(Profile profile, Game game) {
        super(profile);
        this.mEmptyAdapter = new GamesAdapter(profile, new ArrayList<Game>());
    }

    /**
     * Both tab lists are instances of this class; footer taps go to handleMore, and item taps go
     * to the adapter of the current mode.
     */
    private final class GameListView extends LoadingListView {
        public GameListView(Context context) {
            super(context);
        }

        @Override
        public void onHeadClicked() {
        }

        @Override
        public void onFooterClicked() {
            // Ignored while a load is running, so repeated taps do not start overlapping requests
            // for the same cursor.
            if (!isLoading()) {
                GameView.this.handleMore();
            }
        }

        @Override
        public void onItemClicked(int position) {
            GamesAdapter da;
            // The adapter is chosen by mode, not by the list that was tapped; only the current
            // mode's list is visible, so the two agree.
            if (MODE_ALL_GAMES == GameView.this.mCurrentMode) {
                da = GameView.this.mAllAdapter;
            } else {
                da = GameView.this.mMyGamesAdapter;
            }
            Game game = da.getObject(position);
            GameDetailView g = new GameDetailView(GameView.this.mProfile, game);
            g.bringSelfToFront();
        }
    }

    /**
     * Loads the next page for the visible tab with that tab's cursor and stores the response's
     * cursor. It appends the games to the tab's adapter, creating the adapter if the first page
     * was empty, and then sets the list to its data or no-data state. Failures only clear the
     * footer spinner, so a later tap retries with the same cursor.
     */
    private void handleMore() {
        final Profile profile = this.mProfile;
        if (MODE_ALL_GAMES == this.mCurrentMode) {
            int cursor = this.mAllNextCursor;
            // No more recommended pages: the footer spinner shows for 200 ms and is then cleared
            // without a request.
            if (-1 == cursor) {
                final GameListView glv = this.mListAll;
                glv.setFooterLoading(true);
                glv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        glv.setFooterLoading(false);
                    }
                }, 200L);
                return;
            } else if (-2 == cursor) {
                // Still without a cursor, e.g. after the first page failed, so the request starts
                // from the beginning with a null cursor.
                this.mListAll.setFooterLoading(true);
                Game.listMore(new Game.ListCallback() {
                    @Override
                    public void onSuccess(Game.CursorGames games) {
                        GameView.this.mListAll.setFooterLoading(false);
                        // Stored before appending, so the next tap continues from this response.
                        GameView.this.mAllNextCursor = games.nextCursor;
                        List<Game> gamesList = games.games;
                        if (GameView.this.mAllAdapter != null) {
                            GameView.this.mAllAdapter.appendMore(gamesList);
                        } else {
                            GameView.this.mAllAdapter = new GamesAdapter(profile, gamesList);
                            GameView.this.mListAll.setAdapter(GameView.this.mAllAdapter);
                        }
                        // The check uses the adapter's total count, so an empty later page keeps
                        // earlier games shown.
                        if (GameView.this.mAllAdapter.getCount() > 0) {
                            GameView.this.mListAll.setDataListNotEmpty();
                            return;
                        }
                        GameView.this.mListAll.setNoData();
                        GameView.this.mListAll.setNoDataDescription("没有推荐的游戏");
                    }

                    @Override
                    public void onFail(String reason) {
                        GameView.this.mListAll.setFooterLoading(false);
                    }
                }, null, null);
                return;
            } else {
                // A real cursor is sent as its decimal string, e.g. 40 becomes "40"; otherwise
                // this branch handles the result like the null-cursor branch.
                this.mListAll.setFooterLoading(true);
                Game.listMore(new Game.ListCallback() {
                    @Override
                    public void onSuccess(Game.CursorGames games) {
                        GameView.this.mListAll.setFooterLoading(false);
                        GameView.this.mAllNextCursor = games.nextCursor;
                        if (GameView.this.mAllAdapter != null) {
                            GameView.this.mAllAdapter.appendMore(games.games);
                        } else {
                            GameView.this.mAllAdapter = new GamesAdapter(profile, games.games);
                            GameView.this.mListAll.setAdapter(GameView.this.mAllAdapter);
                        }
                        if (GameView.this.mAllAdapter.getCount() > 0) {
                            GameView.this.mListAll.setDataListNotEmpty();
                            return;
                        }
                        GameView.this.mListAll.setNoData();
                        GameView.this.mListAll.setNoDataDescription("没有推荐的游戏");
                    }

                    @Override
                    public void onFail(String reason) {
                        GameView.this.mListAll.setFooterLoading(false);
                    }
                }, String.valueOf(cursor), null);
                return;
            }
        }
        // Reached only in MODE_MY_GAMES, the played-games tab.
        int cursor = this.mMyNextCursor;
        // Same end-of-list handling as for recommended games: a 200 ms spinner and no request.
        if (-1 == cursor) {
            final GameListView glv = this.mListMine;
            glv.setFooterLoading(true);
            glv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glv.setFooterLoading(false);
                }
            }, 200L);
            return;
        }
        this.mListMine.setFooterLoading(true);
        // Play records are listed for the current player held by DGCInternal.
        String userId = DGCInternal.getInstance().getCurrentPlayer().id;
        // -2 becomes a null cursor, and any other value its decimal string.
        String cursorStr = -2 == cursor ? null : String.valueOf(cursor);
        PlayRecord.PlayRecords.listPlayRecords(userId, cursorStr, null, new PlayRecord.PlayRecords.ListCallback() {
            @Override
            public void onSuccess(PlayRecord.PlayRecords records) {
                GameView.this.mListMine.setFooterLoading(false);
                GameView.this.mMyNextCursor = records.next_cursor;
                List<PlayRecord> list = records.playRecords;
                int size = list.size();
                List<Game> gamesList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    gamesList.add(list.get(i).game);
                }
                if (GameView.this.mMyGamesAdapter != null) {
                    GameView.this.mMyGamesAdapter.appendMore(gamesList);
                } else {
                    GameView.this.mMyGamesAdapter = new GamesAdapter(profile, gamesList);
                    GameView.this.mListMine.setAdapter(GameView.this.mMyGamesAdapter);
                }
                // The adapter's total count decides the state, so an empty extra page does not
                // hide the games already loaded.
                if (GameView.this.mMyGamesAdapter.getCount() <= 0) {
                    GameView.this.mListMine.setNoData();
                    GameView.this.mListMine.setNoDataDescription("你还没有玩过任何游戏");
                } else {
                    GameView.this.mListMine.setDataListNotEmpty();
                }
            }

            @Override
            public void onFail(String reason) {
                GameView.this.mListMine.setFooterLoading(false);
            }
        });
    }

    /**
     * Holds a row's child views on the row's tag, so recycled rows can be refilled without
     * rebuilding the layout.
     */
    private final class ViewHolder {
        TextView company;
        ImageView icon;
        TextView name;
    }

    /**
     * Builds and refills game rows: an icon on the left, the name and brand to its right, and an
     * arrow at the right edge.
     */
    private final class GamesAdapter extends DGCBaseAdapter<Game> {
        /**
         * Ids of the child views within one row, used by the RelativeLayout rules that place the
         * name and brand to the right of the icon.
         */
        private static final int ID_BRAND = 66;
        private static final int ID_ICON = 64;
        private static final int ID_NAME = 65;

        public GamesAdapter(Profile profile, List<Game> games) {
            super(profile, games);
        }

        @Override
        protected boolean isUpdatable() {
            return true;
        }

        @Override
        public View getView(int position, View initialView, ViewGroup parent) {
            View convertView;
            Profile profile = this.mProfile;
            Game game = getObject(position);
            DGCInternal dgc = DGCInternal.getInstance();
            // No view to recycle, so the row is built, filled for this game and given a
            // ViewHolder.
            if (initialView == null) {
                float density = Configuration.getDensity(profile);
                RelativeLayout root = new RelativeLayout(profile);
                root.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_list_item_bg_selector));
                ImageView iconView = new ImageView(profile);
                iconView.setId(ID_ICON);
                Drawable d = dgc.getDrawable(R.drawable.dgc_icon_game_default_small);
                iconView.setImageDrawable(d);
                // 58 dp square icon, e.g. 116 px at density 2.0, vertically centred with a 10 dp
                // left margin.
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (58.0f * density), (int) (58.0f * density));
                iconParams.leftMargin = (int) (10.0f * density);
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                root.addView(iconView, iconParams);
                // The icon request starts after the default drawable is set, so the default is in
                // place first.
                BitmapRequest.fillImageView(Game.getSmallIconUrl(game), iconView);
                TextView nameLabel = AbstractView.generateTextView(profile, ID_NAME, game.name, 16.0f, -1, -1, null);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                nameParams.leftMargin = (int) (10.0f * density);
                nameParams.topMargin = (int) (10.0f * density);
                root.addView(nameLabel, nameParams);
                TextView companyLabel = AbstractView.generateTextView(profile, ID_BRAND, game.brand, 15.0f, -1, -1, null);
                companyLabel.setTextColor(-10461088);
                RelativeLayout.LayoutParams companyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                companyParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
                // The brand sits to the right of the icon and below the name.
                companyParams.addRule(RelativeLayout.BELOW, ID_NAME);
                companyParams.topMargin = (int) (15.0f * density);
                companyParams.leftMargin = (int) (10.0f * density);
                root.addView(companyLabel, companyParams);
                ImageView goMore = new ImageView(profile);
                goMore.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_goleft));
                RelativeLayout.LayoutParams goMoreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                goMoreParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The arrow is aligned to the parent's right edge and vertically centred.
                goMoreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                root.addView(goMore, goMoreParams);
                ViewHolder holder = new ViewHolder();
                holder.icon = iconView;
                holder.name = nameLabel;
                holder.company = companyLabel;
                root.setTag(holder);
                // AbsListView params are used because the row is a direct child of the list.
                AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                root.setLayoutParams(containerParams);
                convertView = root;
            } else {
                // Recycled row: relies on the ViewHolder tag set when the row was built.
                ViewHolder holder = (ViewHolder) initialView.getTag();
                ImageView iconImageView = holder.icon;
                // Resets to the default icon before requesting this game's icon, so the row drops
                // the previous game's image.
                iconImageView.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_game_default_small));
                BitmapRequest.fillImageView(game.icon_url, iconImageView);
                holder.name.setText(game.name);
                holder.company.setText(game.brand);
                convertView = initialView;
            }
            return convertView;
        }
    }

    /**
     * Any id other than ID_ALL_GAMES shows the played-games list.
     */
    private void switchToTab(int id) {
        if (ID_ALL_GAMES == id) {
            this.mListAll.setVisibility(View.VISIBLE);
            this.mListMine.setVisibility(View.GONE);
            return;
        }
        this.mListMine.setVisibility(View.VISIBLE);
        this.mListAll.setVisibility(View.GONE);
    }

    @Override
    public void enrichContent(ViewGroup intialRoot) {
        Profile profile = this.mProfile;
        float density = Configuration.getDensity(profile);
        RelativeLayout root = (RelativeLayout) intialRoot;
        int margin = (int)(7.0f * density);
        // The title gets id 48, which the tab bar's layout rule refers to.
        TextView title = AbstractView.generateTextView(profile, 48, "游戏", 16.0f, 17, R.drawable.dgc_bg_subtitle, null);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(margin, (int) (10.0f * density), margin, 0);
        root.addView(title, titleParams);
        LinearLayout bar = new LinearLayout(profile);
        bar.setId(49);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rule 3 is RelativeLayout.BELOW, so the bar sits under view 48, the title.
        barParams.addRule(3, 48);
        barParams.setMargins(margin, 0, margin, 0);
        root.addView(bar, barParams);
        // One params object with weight 1.0 is shared by both labels, so each label takes half the
        // bar's width.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        TextView all = AbstractView.generateTextView(profile, ID_ALL_GAMES, "推荐游戏", 15.0f, 17, R.drawable.dgc_btn_allgames_selector, this.mTabListener);
        this.mTextAllGames = all;
        all.setTextColor(Color.WHITE);
        bar.addView(all, labelParams);
        // Initial state: the recommended tab is selected with white text, and the mode is
        // MODE_ALL_GAMES.
        all.setSelected(true);
        this.mCurrentTab = all;
        this.mCurrentMode = MODE_ALL_GAMES;
        TextView mine = AbstractView.generateTextView(profile, ID_MY_GAMES, "我的游戏", 15.0f, 17, R.drawable.dgc_btn_mygames_selector, this.mTabListener);
        this.mTextMyGames = mine;
        bar.addView(mine, labelParams);
        GameListView allList = new GameListView(profile);
        this.mListAll = allList;
        allList.setDivider(null);
        allList.setCacheColorHint(0);
        allList.setSelector(new ColorDrawable(0));
        allList.setAdapter(this.mEmptyAdapter);
        RelativeLayout.LayoutParams listParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both lists sit below the bar (id 49) with identical params and overlap; visibility
        // decides which one is shown.
        listParams1.addRule(3, 49);
        listParams1.setMargins(margin, 0, margin, 0);
        root.addView(allList, listParams1);
        GameListView mineList = new GameListView(profile);
        this.mListMine = mineList;
        // Hidden from the start; the switchToTab call below sets the all-games layout again.
        mineList.setVisibility(View.GONE);
        mineList.setDivider(null);
        mineList.setCacheColorHint(0);
        mineList.setSelector(new ColorDrawable(0));
        mineList.setAdapter(this.mEmptyAdapter);
        RelativeLayout.LayoutParams listParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listParams2.addRule(3, 49);
        listParams2.setMargins(margin, 0, margin, 0);
        root.addView(mineList, listParams2);
        switchToTab(ID_ALL_GAMES);
    }

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        // Both first pages are requested at once: recommended games through mFirstMoreCB and play
        // records for the current player through mPRCallback. Both callbacks use the lists built
        // in enrichContent.
        Game.listMore(this.mFirstMoreCB);
        String userId = DGCInternal.getInstance().getCurrentPlayer().id;
        PlayRecord.PlayRecords.listPlayRecords(userId, this.mPRCallback);
    }
}
