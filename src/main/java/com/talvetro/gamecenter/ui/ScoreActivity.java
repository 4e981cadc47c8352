/*
 * Shows the result of a private challenge in a full-screen portrait activity that builds its
 * layout in code. onCreate reads the Challenge from the intent extra "challenge" and finishes at
 * once when it is absent. Otherwise it sets mContext and mDensity and then builds a scrolling
 * column: a header, the players panel from addPrivateChallengePanel, a confirm button and a footer
 * note. The players panel places both players' avatars, nicknames and scores around a VS marker,
 * and takes its message text from getChallengeMessage according to the challenge's closed and won
 * flags. The confirm button finishes the activity, and onResume hands the activity to
 * DGC.setCurrentActivity.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

public class ScoreActivity extends Activity {
	/**
	 * Ids let the RelativeLayout rules in addPrivateChallengePanel point at sibling views, so ids
	 * used inside one panel must stay distinct from each other.
	 */
	private static final int ID_TARGET_PLAYER_NAME = 61;
	private static final int ID_TARGET_PLAYER_AVATAR = 62;
	private static final int ID_CUR_PLAYER_AVATAR = 63;
	private static final int ID_CUR_PLAYER_NAME = 64;
	private static final int ID_VS_TEXT = 70;
	private static final int ID_DIVIDER = 68;
	/**
	 * Both are assigned in onCreate before any view is built; addPrivateChallengePanel and
	 * addHeadView read them, so they must not be called earlier.
	 */
	private Context mContext;
	private float mDensity;

	/**
	 * 创建玩家头像和昵称面板
	 * 
	 * @param parent
	 * @param challenge
	 */
	private void addPrivateChallengePanel(ViewGroup parent, Challenge challenge) {

		// Every size below is a dp value multiplied by density and truncated to pixels, e.g. at
		// density 1.5 desPadding = (int)(7 * 1.5) = 10.
		final float density = mDensity;
		DGCInternal internal = DGCInternal.getInstance();
		int desPadding = (int) (7 * density);
		Player contender = challenge.contender;
		Player contestant = challenge.contestant;

		/*
		 * Players Panel
		 */
		RelativeLayout challengePanel = new RelativeLayout(mContext);
		challengePanel.setGravity(Gravity.CENTER_HORIZONTAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel spans the parent's width and
		// wraps its height.
		LinearLayout.LayoutParams matchParent = new LinearLayout.LayoutParams(
				-1, -2);
		matchParent.setMargins(desPadding, 0, desPadding, 0);
		challengePanel.setBackgroundDrawable(internal
				.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		challengePanel.setPadding(0, 0, 0, (int) (density * 20));
		parent.addView(challengePanel, matchParent);

		// 当前玩家面板
		LinearLayout targetPlayerPanel = new LinearLayout(mContext);
		targetPlayerPanel.setBackgroundDrawable(internal
				.getDrawable(R.drawable.dgc_bg_user_01));
		// The left (contender) panel carries ID_CUR_PLAYER_AVATAR so the message panel can be
		// placed below it further down.
		targetPlayerPanel.setId(ID_CUR_PLAYER_AVATAR);
		targetPlayerPanel.setOrientation(LinearLayout.VERTICAL);
		targetPlayerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		targetPlayerPanel.setPadding(0, 0, 0, (int) (density * 10));
		RelativeLayout.LayoutParams wrapContent = new RelativeLayout.LayoutParams(
				-2, -2);

		wrapContent.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		// The left panel is inset 60dp from the left and 30dp from the top; the right panel
		// mirrors this with a 60dp right margin.
		wrapContent.setMargins((int) (60 * density), (int) (30 * density), 0,
				0);
		challengePanel.addView(targetPlayerPanel, wrapContent);

		// 背景头像
		ImageView playersAvatar = new ImageView(mContext);
		playersAvatar.setImageDrawable(internal
				.getDrawable(R.drawable.dgc_icon_head_defualt_small));
		playersAvatar.setBackgroundDrawable(internal
				.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		// Insets the avatar inside its frame background, e.g. at density 2 this gives 6, 1, 8 and
		// 12 px for left, top, right and bottom.
		playersAvatar.setPadding(Math.round(density * 3), 1, Math.round(density * 4), Math.round(density * 6));
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				(int) (density * 65), (int) (density * 65));
		targetPlayerPanel.addView(playersAvatar, layout);
		// The view keeps this same params object, so setting topMargin after addView still takes
		// effect at the first layout.
		layout.topMargin = (int) (density * 15);
		BitmapRequest.fillImageView(contender.avatarUrl, playersAvatar);
		// 昵称
		TextView playersName = AbstractView.generateTextView(this, ID_CUR_PLAYER_NAME,
				contender.nickname, -1, -1, -1, null);
		playersName.setTextColor(0xff000000);
		playersName.setSingleLine();
		// Nicknames stay on one line and are cut with an ellipsis at 90dp (180 px at density 2),
		// so a long name cannot widen the player panel.
		playersName.setMaxWidth((int) (90 * density));
		playersName.setEllipsize(TextUtils.TruncateAt.END);
		layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.topMargin = (int) (10 * density);
		targetPlayerPanel.addView(playersName, layout);

		// 获得分数
		TextView scoreView = AbstractView.generateTextView(this, -1, challenge.contenderScore+ "", -1,
				-1, -1, null);
		scoreView.setTextColor(0xffd35e00);

		targetPlayerPanel.addView(scoreView, new LinearLayout.LayoutParams(-2,
				-2));
		// VS 文字
		TextView vsText = AbstractView.generateTextView(this, ID_VS_TEXT, "", 16, Gravity.CENTER, R.drawable.dgc_img_vs_01, null);
		vsText.setTextColor(0xff000000);
		wrapContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wrapContent.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		wrapContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wrapContent.setMargins(0, (int) (60 * density), 0, 0);
		challengePanel.addView(vsText, wrapContent);
		// 对手面板
		targetPlayerPanel = new LinearLayout(mContext);
		targetPlayerPanel.setId(ID_TARGET_PLAYER_AVATAR);
		targetPlayerPanel.setOrientation(LinearLayout.VERTICAL);
		targetPlayerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		targetPlayerPanel.setBackgroundDrawable(internal
				.getDrawable(R.drawable.dgc_bg_user_02));
		targetPlayerPanel.setPadding(0, 0, 0, (int) (density * 10));
		wrapContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wrapContent.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		wrapContent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wrapContent.setMargins(0, (int) (30 * density), (int) (60 * density), 0);
		challengePanel.addView(targetPlayerPanel, wrapContent);

		playersAvatar = new ImageView(mContext);
		playersAvatar.setImageDrawable(internal
				.getDrawable(R.drawable.dgc_icon_head_defualt_small));
		playersAvatar.setBackgroundDrawable(internal
				.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		playersAvatar.setPadding(Math.round(density * 3), 1, Math.round(density * 4), Math.round(density * 6));
		BitmapRequest.fillImageView(contestant.avatarUrl, playersAvatar);
		layout = new LinearLayout.LayoutParams((int) (density * 65), (int) (density * 65));
		layout.topMargin = (int) (density * 15);
		targetPlayerPanel.addView(playersAvatar, layout);

		playersName = AbstractView.generateTextView(this, ID_TARGET_PLAYER_NAME,
				contestant.nickname, -1, -1, -1, null);
		playersName.setTextColor(0xff000000);
		playersName.setSingleLine();
		playersName.setMaxWidth((int) (90 * density));
		playersName.setEllipsize(TextUtils.TruncateAt.END);
		layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.topMargin = (int) (10 * density);
		targetPlayerPanel.addView(playersName, layout);

		// A contestantScore of -1 is shown as an empty string; any other value is shown as its
		// number, e.g. 0 becomes "0".
		scoreView = AbstractView.generateTextView(this, -1, challenge.contestantScore == -1 ? ""
				+ "" : challenge.contestantScore
				+ "", -1, -1, -1, null);
		scoreView.setTextColor(0xffd35e00);
		targetPlayerPanel.addView(scoreView, new LinearLayout.LayoutParams(-2,
				-2));

		/*
		 * Message Panel
		 */
		LinearLayout messagePanel = new LinearLayout(mContext);
		// Padding of 40dp above and below keeps the message text clear of the player panels and of
		// the panel's bottom edge.
		messagePanel.setPadding(desPadding, (int) (density * 40), desPadding,
				(int) (density * 40));
		wrapContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wrapContent.addRule(RelativeLayout.BELOW, ID_CUR_PLAYER_AVATAR);
		wrapContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wrapContent.setMargins(desPadding, 0, desPadding, 0);
		challengePanel.addView(messagePanel, wrapContent);

		// Open challenge (isClosed false): status 2, with the contestant's nickname and the
		// contenderScore. Closed with isContenderWon == 1: status 0. Closed otherwise: status 1.
		// Both closed cases pass the contender's nickname, the contestantScore and the stake.
		TextView messageView = AbstractView.generateTextView(
				this,
				-1,
				(challenge.isClosed) ? ((challenge.isContenderWon == 1) ? getChallengeMessage(
						0, challenge.contender.nickname,
						challenge.contestantScore, challenge.stake)
						: getChallengeMessage(1,
								challenge.contender.nickname,
								challenge.contestantScore, challenge.stake))
						: getChallengeMessage(2,
								challenge.contestant.nickname,
								challenge.contenderScore, challenge.stake), -1,
				Gravity.LEFT, -1, null);
		layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins((int) (30 * density), (int) (10 * density),
				(int) (30 * density), 0);
		messagePanel.addView(messageView, layout);
	}
	
	

	/**
	 * 私人挑战各种情况下的消息提示
	 */
	private String getChallengeMessage(int status, String playerName,
			int addScore, int delScore) {
		// Status 2 puts addScore and playerName into the challenge-sent text, status 0 uses only
		// playerName, and status 1 adds delScore (the stake) as the 乐豆 won, e.g. a stake of 50
		// gives "赢了他50乐豆". Any other status returns an empty string.
		String message;
		switch (status) {
		case 2:
			message = "你以" + addScore + "分向 " + playerName + " 发出了战书，请静心等待对方应战吧";
			break;
		case 0:
			message = "很遗憾，你没有能够超越 " + playerName + " 的分数，应战失败! 不过没有关系，失败是成功之母，只要勤加联系，总有一天会击败他!";
			break;
		case 1:
			message = "恭喜你，轻松击败了" + playerName + "的挑战，赢了他" + delScore
					+ "乐豆,高手就是高手。你也回击他？让他知道什么叫一山更有一山高！";
			break;
		default:
			message = "";
			break;
		}
		return message;

	}

	/*
	 * 通用文字
	 */
	public final TextView addHeadView(Context context, ViewGroup parent,
			ViewGroup.LayoutParams params, String text, int id) {
		// The context argument is ignored and mContext is passed instead, so this works only after
		// onCreate has set mContext.
		return Profile.addHeadView(mContext, parent, params, text, id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature request to come before setContentView; here all
		// window setup happens before any content is built.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When the extra is missing, the method returns before mContext is set and before any view
		// is built, so no panel is built from a null challenge.
		Challenge challenge = (Challenge) getIntent().getSerializableExtra("challenge");
		
		if (challenge == null) {
			finish();
			return;
		}

		mContext = this;
		mDensity = Configuration.getDensity(mContext);
		// padding (7dp) is the side margin of every row; interval (10dp) spaces the header and the
		// footer text.
		int padding = (int) (7 * mDensity);
		int interval = (int) (10 * mDensity);


		ScrollView scrollView = new ScrollView(mContext);
		scrollView.setBackgroundColor(0xffded9d0);
		LinearLayout scrollLayout = new LinearLayout(mContext);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(padding, (int) (interval * mDensity), padding, 0);

		// 挑战结束标题
		addHeadView(mContext, scrollLayout, fm, "挑战结束", -1);

		// Views are added in order to a vertical LinearLayout, so the panel appears below the
		// header and above the button.
		this.addPrivateChallengePanel(scrollLayout, challenge);

		// The button's listener is mClickListener, which closes this activity.
		TextView confirmButton = AbstractView.generateTextView(this, -1, "确定", -1,
				Gravity.CENTER, R.drawable.dgc_btn_addfriend, mClickListener);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(padding, (int) (20 * mDensity), padding, 0);
		scrollLayout.addView(confirmButton, fm);

		TextView tv = AbstractView.generateTextView(this, -1, "敬请在乐逗空间的 \"挑战历史记录\"中\n查看挑战胜负结果!", -1,
				Gravity.CENTER, -1, null);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		fm.setMargins(padding, interval, padding, 0);
		scrollLayout.addView(tv, fm);

		// Wrapping the column in a ScrollView lets the whole result page scroll when it is taller
		// than the screen.
		scrollView.addView(scrollLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * Finishing removes this activity, so the user returns to whatever activity started it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so DGC is handed this activity each time
		// it comes back to the foreground.
		DGC.setCurrentActivity(this);
	}

	
}
