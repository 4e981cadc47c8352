/*
 * Shows one player's friends as a titled list that loads more friends page by page. enrichContent
 * builds the title and a FriendsLoadingListView holding an empty adapter, and onFinishInit then
 * requests the first page and swaps in a real adapter. Each footer tap fetches the next page with
 * mNextCursor and appends it. Both paths store the response's cursor in mNextCursor and put the
 * list into a no-data, data or network-error state. Tapping an item opens a ProfileView for that
 * friend.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;

import java.util.ArrayList;
import java.util.List;

final class FriendsListView extends AbstractView {
    /**
     * Null until a page with friends arrives: onFinishInit assigns it only for a non-empty first
     * page, and onFooterClicked creates it if it is still null; until then the list shows the
     * empty adapter set in enrichContent.
     */
    private FriendTabView.FriendsAdapter mAdapter;
    private FriendsLoadingListView mFriendList;
    private Player mPlayer;
    // -1: no further pages, -2: request without cursor
    private int mNextCursor = -2;
    /**
     * Footer taps drive paging here, header taps do nothing, and item taps open a profile.
     */
    private final class FriendsLoadingListView extends LoadingListView {
        public FriendsLoadingListView(Context context) {
            super(context);
        }

        @Override
        public void onHeadClicked() {
        }

        @Override
        public void onFooterClicked() {
            // Skipped while the list reports loading, so repeated taps do not start overlapping
            // requests.
            if (!isLoading()) {
                final FriendsLoadingListView loadingList = FriendsListView.this.mFriendList;
                loadingList.setFooterLoading(true);
                int nextCursor = FriendsListView.this.mNextCursor;
                // With no further pages, the footer spinner is shown for 200 ms and then cleared,
                // and no request is made.
                if (-1 == nextCursor) {
                    loadingList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingList.setFooterLoading(false);
                        }
                    }, 200L);
                    return;
                }
                // Maps the cursor to the request argument: -2 sends null, and any other value
                // sends its decimal string, e.g. 20 becomes "20".
                String cursor = -2 == nextCursor ? null : String.valueOf(nextCursor);
                FriendsListView.this.mPlayer.listFriends(cursor, null, new Player.ListFriendsOrFollowersCallback() {
                    @Override
                    public void onFail(String reason) {
                        // A failed page only clears the spinner and leaves mNextCursor as it was,
                        // so the next footer tap asks for the same page again.
                        loadingList.setFooterLoading(false);
                    }

                    @Override
                    public void onSuccess(Player.FriendsOrFollowers friends) {
                        loadingList.setFooterLoading(false);
                        // Stored before appending, so the next footer tap continues from this
                        // response's cursor.
                        FriendsListView.this.mNextCursor = friends.next_cursor;
                        List<Player> list = friends.playerList;
                        if (FriendsListView.this.mAdapter != null) {
                            FriendsListView.this.mAdapter.appendMore(list);
                        } else {
                            FriendsListView.this.mAdapter = new FriendTabView.FriendsAdapter(FriendsListView.this.mProfile, list);
                            FriendsListView.this.mFriendList.setAdapter(FriendsListView.this.mAdapter);
                        }
                        // Checks the adapter's total count rather than this page, so an empty
                        // later page keeps the friends already shown.
                        if (FriendsListView.this.mAdapter.getCount() <= 0) {
                            FriendsListView.this.mFriendList.setNoData();
                            FriendsListView.this.mFriendList.setNoDataDescription(new StringBuilder().append(FriendsListView.this.mPlayer.nickname).append("还没有添加好友"));
                            return;
                        }
                        FriendsListView.this.mFriendList.setDataListNotEmpty();
                    }
                });
            }
        }

        @Override
        public void onItemClicked(int position) {
            // The position is resolved against mAdapter, which holds every friend loaded so far.
            ProfileView profileView = new ProfileView(FriendsListView.this.mProfile, FriendsListView.this.mAdapter.getObject(position));
            profileView.bringSelfToFront();
        }
    }

    public FriendsListView(Profile profile, Player player) {
        super(profile);
        this.mPlayer = player;
    }

    @Override
    public void enrichContent(ViewGroup intialRoot) {
        Profile profile = this.mProfile;
        float density = Configuration.getDensity(profile);
        RelativeLayout root = (RelativeLayout) intialRoot;
        // Side margin of 7 dp, e.g. 14 px at density 2.0, shared by the title and the list.
        int margin = (int)(7.0f * density);
        TextView title = AbstractView.generateTextView(profile, 16, this.mPlayer.nickname + "的好友", 16.0f, 17, R.drawable.dgc_bg_subtitle, null);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(margin, (int) (density * 10.0f), margin, 0);
        root.addView(title, titleParams);
        FriendsLoadingListView friendList = new FriendsLoadingListView(profile);
        this.mFriendList = friendList;
        friendList.setDivider(null);
        friendList.setCacheColorHint(0);
        friendList.setSelector(new ColorDrawable(0));
        // Starts with an empty adapter so the list can be shown before the first page arrives.
        FriendTabView.FriendsAdapter emptyAdapter = new FriendTabView.FriendsAdapter(profile, new ArrayList<Player>());
        friendList.setAdapter(emptyAdapter);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the list below the view with id 16, the same value passed when the title was
        // created.
        listParams.addRule(RelativeLayout.BELOW, 16);
        listParams.setMargins(margin, 0, margin, 0);
        root.addView(friendList, listParams);
    }

    @Override
    protected void onFinishInit() {
        super.onFinishInit();
        // Requests the first page with a null cursor; the callbacks use mFriendList, so
        // enrichContent must have run before they fire.
        this.mPlayer.listFriends(null, null, new Player.ListFriendsOrFollowersCallback() {
            @Override
            public void onSuccess(Player.FriendsOrFollowers friends) {
                FriendsListView.this.mNextCursor = friends.next_cursor;
                List<Player> list = friends.playerList;
                // An empty first page leaves mAdapter null, so the empty adapter stays in place
                // until a footer load creates a real one.
                if (list.size() <= 0) {
                    FriendsListView.this.mFriendList.setNoData();
                    FriendsListView.this.mFriendList.setNoDataDescription(new StringBuilder().append(FriendsListView.this.mPlayer.nickname).append("还没有添加好友"));
                    return;
                }
                FriendsListView.this.mFriendList.setDataListNotEmpty();
                FriendTabView.FriendsAdapter adapter = new FriendTabView.FriendsAdapter(FriendsListView.this.mProfile, list);
                FriendsListView.this.mAdapter = adapter;
                FriendsListView.this.mFriendList.setAdapter(adapter);
            }

            @Override
            public void onFail(String reason) {
                // Only a failed first load switches the list to its network-error state; failed
                // footer loads just clear the spinner.
                FriendsListView.this.mFriendList.setNetError();
                StringBuilder description = new StringBuilder().append("无法获取")
                        .append(FriendsListView.this.mPlayer.nickname).append("的好友信息");
                FriendsListView.this.mFriendList.setNetErrorDescription(description);
            }
        });
    }
}
