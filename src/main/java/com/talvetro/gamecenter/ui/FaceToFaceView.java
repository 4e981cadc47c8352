/*
 * Builds a vertical page with a notice, a name field and a row of two buttons. The view is its own
 * click listener and branches on the button id.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

/**
 * 面对面加好友: the player in front of you says a nickname or account name, the search
 * (Player.searchPlayer) opens that player's page, where the friend is added. An empty name only
 * shows a toast.
 */
public class FaceToFaceView extends AbstractView implements View.OnClickListener {

	/**
	 * These ids let onClick tell the search button from the back button.
	 */
	private static final int ID_SEARCH = 51;
	private static final int ID_BACK = 52;

	private EditText mName;

	public FaceToFaceView(Profile profile) {
		super(profile);
	}

	@Override
	protected ViewGroup returnParent(Profile profile) {
		// The root is a vertical LinearLayout, which enrichContent relies on when it casts the
		// root.
		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	@Override
	public void enrichContent(ViewGroup root) {
		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		int gap = (int) (7 * density);
		LinearLayout layout = (LinearLayout) root;
		layout.setPadding(gap, (int) (10 * density), gap, 0);

		Profile.addHeadView(profile, layout, null, "面对面加好友", -1);
		TextView notice = generateTextView(profile, -1, "请对方告诉你他的昵称或帐号，输入后搜索，在他的主页加为好友", 16,
				Gravity.CENTER, R.drawable.dgc_img_facetofacenotice, null);
		int pad = (int) (15 * density);
		notice.setPadding(pad, pad, pad, pad);
		layout.addView(notice, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mName = new EditText(profile);
		mName.setSingleLine();
		mName.setHint("昵称或帐号");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (10 * density);
		layout.addView(mName, lp);

		LinearLayout buttons = new LinearLayout(profile);
		// Both buttons share these params, so with weight 1 each takes half the row at a fixed
		// height of 44 units.
		lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1f);
		lp.setMargins(gap, 0, gap, 0);
		TextView tv = generateTextView(profile, ID_SEARCH, "搜 索", 16, Gravity.CENTER, R.drawable.dgc_btn_face_search, this);
		// Only the search button's text is set to white; the back button keeps the default colour.
		tv.setTextColor(Color.WHITE);
		buttons.addView(tv, lp);
		tv = generateTextView(profile, ID_BACK, "返 回", 16, Gravity.CENTER, R.drawable.dgc_btn_face_back, this);
		buttons.addView(tv, lp);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (10 * density);
		layout.addView(buttons, lp);
	}

	@Override
	public void onClick(View v) {
		final Profile profile = mProfile;
		// Back needs no input, so it returns before the name is read.
		if (v.getId() == ID_BACK) {
			profile.getViewStrategy().backToPreviousView();
			return;
		}
		String name = mName.getText().toString().trim();
		if (name.length() == 0) {
			DGCInternal.getInstance().makeToast("请输入对方的昵称或帐号");
			return;
		}
		profile.setLoading("正在查找...");
		Player.searchPlayer(name, null, null, -1, new Player.GetPlayerCallback() {

			@Override
			public void onSuccess(Player player) {
				profile.releaseLoading();
				// Opens the found player's page; the friend is added from there, not here.
				new ProfileView(profile, player).bringSelfToFront();
			}

			@Override
			public void onFail(String reason) {
				profile.releaseLoading();
				// The search's failure reason is shown as is, and the typed name stays.
				DGCInternal.getInstance().makeToast(reason);
			}
		});
	}
}
