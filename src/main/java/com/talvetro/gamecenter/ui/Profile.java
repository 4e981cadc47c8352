/*
 * Hosts the game center dashboard as an activity. onCreate stacks a title bar, a content frame and
 * a tab bar, lays a hidden loading overlay over them, then opens the view the intent asks for and
 * fetches popup messages. Views are AbstractView objects held by the inner ViewStrategy, which
 * builds each view's tree on its first push and swaps the root into mContent. performTabClicked
 * restarts that stack. Back first hides the overlay, then pops a view, then finishes. The delegate
 * hears when the dashboard appears and when it is destroyed.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.PopupDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard: a title bar with the close button, the views of the dashboard one at a time on a
 * stack, and a tab bar (home, friends, games) at the bottom. A tab starts a new stack with its
 * first view; Back pops a view and closes the dashboard at the first one. Closing it brings the
 * game back.
 */
public class Profile extends Activity {

	/**
	 * Tab ids are also the tab buttons' view ids, which performTabClicked compares. They must stay
	 * apart from ID_CLOSE and from the VIEW_ codes, since openView hands any other value to
	 * performTabClicked.
	 */
	public static final int TAB_HOME = 16;
	/** PopupNavigator opens the friends tab with this id. */
	public static final int TAB_FRIENDS = 17;
	public static final int TAB_GAMES = 18;
	/** The payment screen: coin balance, recharge by card or WAP page, payment history. */
	public static final int VIEW_PAYMENT = 110;

	/** The current game's leaderboards. */
	public static final int VIEW_LEADERBOARDS = 1001;
	/** One leaderboard; the argument is its server id. */
	public static final int VIEW_LEADERBOARD = 1002;
	/** The current game's achievements. */
	public static final int VIEW_ACHIEVEMENTS = 1003;
	/** The current game's challenges. */
	public static final int VIEW_CHALLENGES = 1004;

	/** The intent extra telling which view the dashboard opens on: a tab id or one of the VIEW_ codes. */
	public static final String EXTRA_VIEW = "view";
	/** The intent extra with the argument of that view, if it takes one. */
	public static final String EXTRA_ARG = "arg";

	private static final int ID_CLOSE = 15;

	/** The dashboard's views: the last one shows. */
	public final class ViewStrategy {

		private final List<AbstractView> mStack = new ArrayList<AbstractView>();

		/** Pushes the view and shows it; the first time it is built and then told onFinishInit. */
		public void bringToFront(AbstractView view) {
			// Removing the view before adding it moves a view that is pushed again to the top,
			// rather than listing it twice.
			mStack.remove(view);
			mStack.add(view);
			// A null mRoot marks a view that has never been built. returnParent supplies the root
			// and enrichContent fills it, once per view.
			boolean fresh = view.mRoot == null;
			if (fresh) {
				view.mRoot = view.returnParent(Profile.this);
				view.enrichContent(view.mRoot);
			}
			// The view is shown before onFinishInit, so it is already attached when it starts
			// loading.
			show(view);
			if (fresh) {
				view.onFinishInit();
			}
		}

		/** Pops the view in front and shows the one below; false, and nothing changes, at the first view. */
		public boolean backToPreviousView() {
			// With one view or none, nothing is popped; onKeyDown then finishes the activity.
			if (mStack.size() <= 1) {
				return false;
			}
			// The popped view keeps its mRoot, so pushing it again shows it without rebuilding it
			// or calling onFinishInit.
			mStack.remove(mStack.size() - 1);
			show(mStack.get(mStack.size() - 1));
			return true;
		}

		/** The views of this class on the stack, from the first. */
		public List<AbstractView> getAllViews(Class<? extends AbstractView> type) {
			List<AbstractView> views = new ArrayList<AbstractView>();
			for (AbstractView v : mStack) {
				if (type.isInstance(v)) {
					views.add(v);
				}
			}
			return views;
		}

		public AbstractView getCurrentView() {
			return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		}

		/**
		 * performTabClicked clears the stack before pushing a tab's first view, so the earlier
		 * views drop out.
		 */
		void clear() {
			mStack.clear();
		}

		private void show(AbstractView view) {
			// Only one view's root is in the content frame at a time.
			mContent.removeAllViews();
			ViewGroup parent = (ViewGroup) view.mRoot.getParent();
			// A View may have only one parent, and addView throws if it already has one, so the
			// root is detached first.
			if (parent != null) {
				parent.removeView(view.mRoot);
			}
			mContent.addView(view.mRoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private final ViewStrategy mViewStrategy = new ViewStrategy();
	private FrameLayout mContent;
	private View mLoading;
	private TextView mLoadingText;
	private final List<View> mTabs = new ArrayList<View>();

	/**
	 * ProfileView offsets this base size: 16 + 4 = 20 for the nickname, and 16 − 2 = 14 for second
	 * lines.
	 */
	public static float getDefaultTextSize() {
		return 16f;
	}

	/** How much smaller a second line of text is than the first. */
	public static float getDefaultTextSizeGradient() {
		return 2f;
	}

	public static int getFirstLineTextColor() {
		return 0xff224faa;
	}

	/** A white title on the subtitle bar, added to the parent (full width and wrapped height without params). */
	public static TextView addHeadView(Context context, ViewGroup parent, ViewGroup.LayoutParams params, String text, int id) {
		float density = Configuration.getDensity(context);
		TextView headTitle = new TextView(context);
		// Callers pass -1 for no id; only positive ids are set.
		if (id > 0) {
			headTitle.setId(id);
		}
		headTitle.setTextColor(Color.WHITE);
		headTitle.setShadowLayer(1, 0, -1, 0xff67a2d6);
		headTitle.setText(text);
		headTitle.setGravity(Gravity.CENTER_VERTICAL);
		headTitle.setPadding((int) (15 * density), 0, 0, 0);
		headTitle.setTextSize(16.0f);
		headTitle.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_subtitle));
		// Null params give full width and wrapped height.
		parent.addView(headTitle, params == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : params);
		return headTitle;
	}

	public ViewStrategy getViewStrategy() {
		return mViewStrategy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = Configuration.getDensity(this);
		DGCInternal dgc = DGCInternal.getInstance();

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(0xFFEDEDED);

		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(0xFF2B5C9E);
		TextView tv = AbstractView.generateTextView(this, -1, "游戏中心", 18, Gravity.CENTER_VERTICAL, -1, null);
		tv.setTextColor(Color.WHITE);
		tv.setPadding((int) (15 * density), 0, 0, 0);
		// The title takes the remaining width by weight, while the close button gets a fixed 90 by
		// 50 dp.
		title.addView(tv, new LinearLayout.LayoutParams(0, -2, 1f));
		tv = AbstractView.generateTextView(this, ID_CLOSE, "关闭", 16, Gravity.CENTER, R.drawable.dgc_btn_close_main,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing leads to onDestroy, which tells the delegate the dashboard is
						// gone.
						finish();
					}
				});
		tv.setTextColor(Color.WHITE);
		int gap = (int) (7 * density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (90 * density), (int) (50 * density));
		lp.setMargins(gap, gap, gap, gap);
		title.addView(tv, lp);
		main.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mContent = new FrameLayout(this);
		// A height of 0 with weight 1 lets the content fill the space between the title bar and
		// the tab bar.
		main.addView(mContent, new LinearLayout.LayoutParams(-1, 0, 1f));

		LinearLayout bar = new LinearLayout(this);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performTabClicked(v.getId());
			}
		};
		String[] words = { "首页", "朋友", "游戏" };
		int[] ids = { TAB_HOME, TAB_FRIENDS, TAB_GAMES };
		int[] drawables = { R.drawable.dgc_menu_home_selector, R.drawable.dgc_menu_friend_selector,
				R.drawable.dgc_menu_game_selector };
		for (int i = 0; i < ids.length; i++) {
			tv = AbstractView.generateTextView(this, ids[i], words[i], 16, Gravity.CENTER, drawables[i], tabListener);
			tv.setTextColor(Color.WHITE);
			mTabs.add(tv);
			// Each tab is an equal share of the width and 70 dp high.
			bar.addView(tv, new LinearLayout.LayoutParams(0, (int) (70 * density), 1f));
		}
		main.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The overlay is added after main in the same frame, so it draws over the whole dashboard.
		FrameLayout frame = new FrameLayout(this);
		frame.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		LinearLayout loading = new LinearLayout(this);
		loading.setGravity(Gravity.CENTER);
		loading.setBackgroundColor(0x80000000);
		// catches the touches while something loads
		loading.setClickable(true);
		loading.addView(new ProgressBar(this));
		mLoadingText = AbstractView.generateTextView(this, -1, null, 16, -1, -1, null);
		mLoadingText.setTextColor(Color.WHITE);
		loading.addView(mLoadingText);
		// The overlay stays hidden until setLoading.
		loading.setVisibility(View.GONE);
		mLoading = loading;
		frame.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(frame);

		// Without the extra the dashboard opens on the home tab; the argument is null when absent.
		openView(getIntent().getIntExtra(EXTRA_VIEW, TAB_HOME), getIntent().getStringExtra(EXTRA_ARG));
		showPopupMessages();
		DGCDelegate delegate = dgc.getDelegate();
		if (delegate != null) {
			delegate.onDashboardAppear();
		}
	}

	/** Shows the view the dashboard was opened for: a tab, else a view of the other parts. */
	private void openView(int view, String arg) {
		Game game = DGCInternal.getInstance().getCurrentGame();
		switch (view) {
		case VIEW_PAYMENT:
			new VirtualLedouView(this).bringSelfToFront();
			break;
		case VIEW_LEADERBOARDS:
			new LeaderboardListView(this, game).bringSelfToFront();
			break;
		case VIEW_LEADERBOARD:
			// This view needs the leaderboard fetched by id first, so the stack stays empty under
			// the overlay until the answer. On failure the games tab opens instead, so the
			// dashboard still shows a view.
			setLoading(null);
			Leaderboard.loadLeaderboard(arg, new Leaderboard.LeaderboardCallback() {
				@Override
				public void onSuccess(Leaderboard leaderboard) {
					releaseLoading();
					new LeaderboardView(Profile.this, leaderboard).bringSelfToFront();
				}

				@Override
				public void onFail(String reason) {
					releaseLoading();
					DGCInternal.getInstance().makeToast("无法加载排行榜: " + reason);
					performTabClicked(TAB_GAMES);
				}
			});
			break;
		case VIEW_ACHIEVEMENTS:
			new AchievementsView(this, game).bringSelfToFront();
			break;
		case VIEW_CHALLENGES:
			new ChallengeView(this, game).bringSelfToFront();
			break;
		default:
			// Tab ids and unknown codes go here; performTabClicked turns unknown ones into home.
			performTabClicked(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the activity registers as current again after anything it
		// opened returns.
		DGCInternal.getInstance().setCurrActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DGCDelegate delegate = DGCInternal.getInstance().getDelegate();
		if (delegate != null) {
			delegate.onDashboardDisappear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading only hides the overlay. The request goes on, and its callback
			// still acts when it answers; for example, VIEW_LEADERBOARD still pushes its view.
			if (mLoading.getVisibility() == View.VISIBLE) {
				releaseLoading();
			} else if (!mViewStrategy.backToPreviousView()) {
				finish();
			}
			// Back is always consumed here, so the system never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Starts the tab's stack with its first view; an unknown id opens the home tab. */
	public void performTabClicked(int tabId) {
		// Every tab click builds a new first view, so the tab's content is rebuilt and loaded
		// again rather than restored.
		AbstractView first;
		if (tabId == TAB_FRIENDS) {
			first = new FriendTabView(this);
		} else if (tabId == TAB_GAMES) {
			first = new GameView(this, DGCInternal.getInstance().getCurrentGame());
		} else {
			// The id is normalised so that an unknown id selects the home tab's button.
			tabId = TAB_HOME;
			first = new ProfileView(this, DGCInternal.getInstance().getCurrentPlayer());
		}
		for (View tab : mTabs) {
			tab.setSelected(tab.getId() == tabId);
		}
		mViewStrategy.clear();
		first.bringSelfToFront();
	}

	/** Shows the loading overlay with the message, or a plain one for null. */
	public void setLoading(String msg) {
		mLoadingText.setText(msg == null ? "加载中..." : msg);
		mLoading.setVisibility(View.VISIBLE);
	}

	public void releaseLoading() {
		mLoading.setVisibility(View.GONE);
	}

	/** The server's popup messages for the player, a dialog each; 查看 opens what the message points to. */
	private void showPopupMessages() {
		PopupMessage.listPopupMessages(new PopupMessage.ListPopupMessagesCallback() {
			@Override
			public void onSuccess(List<PopupMessage> messages) {
				for (PopupMessage message : messages) {
					// Checked for each message, so no dialog opens once the activity is finishing.
					if (!isFinishing()) {
						showPopup(message);
					}
				}
			}

			@Override
			public void onFail(String reason) {
				// A failure is only logged; the dashboard shows nothing for it.
				Log.e("Profile", "popup messages: " + reason);
			}
		});
	}

	private void showPopup(final PopupMessage message) {
		final PopupDialog dialog = new PopupDialog(this);
		DGCInternal dgc = DGCInternal.getInstance();
		float density = Configuration.getDensity(this);
		int gap = (int) (10 * density);
		ImageView icon = new ImageView(this);
		icon.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_popup_icon));
		dialog.getHeaderLayout().setGravity(Gravity.CENTER_VERTICAL);
		dialog.getHeaderLayout().setPadding(gap, gap, gap, 0);
		dialog.getHeaderLayout().addView(icon);
		TextView tv = AbstractView.generateTextView(this, -1, "消息", 18, -1, -1, null);
		tv.setPadding(gap, 0, 0, 0);
		dialog.getHeaderLayout().addView(tv);
		// The text gets id 1 so that the button row can be placed BELOW it in the RelativeLayout
		// middle container.
		tv = AbstractView.generateTextView(this, 1, message.content, 16, -1, -1, null);
		tv.setPadding(gap, gap, gap, gap);
		dialog.getMiddleContainer().addView(tv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Buttons get ids 2 + i: 2 for 查看 and 3 for 关闭. Both dismiss the dialog, and only
				// 2 goes to the message's url.
				if (v.getId() == 2) {
					PopupNavigator.navigate(Profile.this, message.url, null);
				}
			}
		};
		LinearLayout buttons = new LinearLayout(this);
		buttons.setPadding(gap, 0, gap, gap);
		String[] words = { "查看", "关闭" };
		int[] backgrounds = { R.drawable.dgc_btn_short_blue, R.drawable.dgc_btn_popup_close };
		for (int i = 0; i < words.length; i++) {
			tv = AbstractView.generateTextView(this, 2 + i, words[i], 16, Gravity.CENTER, backgrounds[i], listener);
			tv.setTextColor(Color.WHITE);
			// The two buttons share the width equally and are 40 dp high, with half a gap on each
			// side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (40 * density), 1f);
			lp.setMargins(gap / 2, 0, gap / 2, 0);
			buttons.addView(tv, lp);
		}
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.BELOW, 1);
		dialog.getMiddleContainer().addView(buttons, rp);
		dialog.show();
	}
}
