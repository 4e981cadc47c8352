/*
 * Builds a scrolling form with two panels: one to edit the nickname and one showing the bound
 * phone. One shared listener tells the two buttons apart by id: the save button sends the
 * nickname, and the phone button opens SetCellphoneView. When a save succeeds, the new player and
 * options are copied into DGCInternal, every ProfileView on the stack refreshes, and the view goes
 * back. updateCellphonePanel reads the phone from the current security each time it runs.
 */
package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

/**
 * The own profile's editor: the nickname, saved through Account.updateProfile, and the account's
 * security, where SetCellphoneView binds a phone with the password (Account.updateSecurity).
 */
public class EditProfileView extends AbstractView {

	/**
	 * These ids tell the two buttons apart in mClickListener.
	 */
	private static final int ID_SAVE = 41;
	private static final int ID_CELLPHONE = 42;

	private EditText mNickname;
	private TextView mCellphone;

	public EditProfileView(Profile profile) {
		super(profile);
	}

	@Override
	protected ViewGroup returnParent(Profile profile) {
		// The ScrollView root lets the form scroll when it is taller than the screen.
		return new ScrollView(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
		Profile profile = mProfile;
		DGCInternal dgc = DGCInternal.getInstance();
		float density = Configuration.getDensity(profile);
		int gap = (int) (7 * density);

		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(gap, 0, gap, (int) (10 * density));

		Profile.addHeadView(profile, layout, margins(0, (int) (10 * density)), "编辑资料", -1);
		LinearLayout panel = panel(layout, density);
		panel.addView(generateTextView(profile, -1, "昵称", 16, -1, -1, null), margins((int) (20 * density), (int) (10 * density)));
		mNickname = new EditText(profile);
		mNickname.setSingleLine();
		// The field starts with the current player's nickname.
		mNickname.setText(dgc.getCurrentPlayer().nickname);
		panel.addView(mNickname, margins((int) (20 * density), (int) (6 * density)));
		addButton(layout, ID_SAVE, "保 存", R.drawable.dgc_btn_addfriend, density);

		Profile.addHeadView(profile, layout, margins(0, (int) (15 * density)), "帐号安全", -1);
		panel = panel(layout, density);
		mCellphone = generateTextView(profile, -1, null, 16, -1, -1, null);
		panel.addView(mCellphone, margins((int) (20 * density), (int) (10 * density)));
		addButton(layout, ID_CELLPHONE, "绑定手机", R.drawable.dgc_btn_editpsw, density);
		// This must run after mCellphone is created, because it writes that view's text.
		updateCellphonePanel();

		root.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds params with equal left and right margins and a top margin, and no bottom margin.
	 */
	private static LinearLayout.LayoutParams margins(int side, int top) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(side, top, side, 0);
		return lp;
	}

	private LinearLayout panel(LinearLayout layout, float density) {
		LinearLayout panel = new LinearLayout(mProfile);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(0, 0, 0, (int) (15 * density));
		panel.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_tablist_bottom));
		layout.addView(panel, margins(0, 0));
		return panel;
	}

	private void addButton(LinearLayout layout, int id, String text, int bg, float density) {
		TextView tv = generateTextView(mProfile, id, text, 16, Gravity.CENTER, bg, mClickListener);
		LinearLayout.LayoutParams lp = margins(0, (int) (10 * density));
		// Buttons have a fixed height of 44 units, which is 88 pixels at density 2.
		lp.height = (int) (44 * density);
		layout.addView(tv, lp);
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any id other than the phone button's saves the form.
			if (v.getId() == ID_CELLPHONE) {
				new SetCellphoneView(mProfile).bringSelfToFront();
			} else {
				save();
			}
		}
	};

	/**
	 * Sends the new nickname; once saved, the own pages on the stack show it and the view goes
	 * back. An empty nickname only shows a toast.
	 */
	private void save() {
		final Profile profile = mProfile;
		String nickname = mNickname.getText().toString().trim();
		if (nickname.length() == 0) {
			DGCInternal.getInstance().makeToast("昵称不能为空");
			return;
		}
		// Only the nickname is sent as a change.
		java.util.HashMap<String, String> modifications = new java.util.HashMap<String, String>();
		modifications.put("nickname", nickname);
		profile.setLoading("更新中，请稍候...");
		Account.updateProfile(modifications, new Account.UpdateAccountCallback() {

			@Override
			public void onSuccess(PlayerOptions playerOptions) {
				profile.releaseLoading();
				DGCInternal dgc = DGCInternal.getInstance();
				// The local player and options are updated before the notification, so listeners
				// read the new nickname.
				dgc.copyPlayer(playerOptions.player);
				dgc.copyOptions(playerOptions.options);
				dgc.notifyPlayerChanged(playerOptions.player);
				dgc.makeToast("修改成功");
				// Every ProfileView still on the stack refreshes, so pages below this one show the
				// new name when the user returns.
				for (AbstractView view : profile.getViewStrategy().getAllViews(ProfileView.class)) {
					((ProfileView) view).updatePlayerInfo();
				}
				profile.getViewStrategy().backToPreviousView();
			}

			@Override
			public void onFail(String reason) {
				profile.releaseLoading();
				// On failure the server's reason is shown as is, and the typed nickname stays in
				// the field.
				DGCInternal.getInstance().makeToast(reason);
			}
		});
	}

	/**
	 * Shows the phone that the current security holds, e.g. after SetCellphoneView bound one.
	 */
	public void updateCellphonePanel() {
		Security security = DGCInternal.getInstance().getCurrentSecurity();
		String phone = security == null ? null : security.phone;
		// A null security, or a null or empty phone, shows the "not bound" text.
		mCellphone.setText(phone == null || phone.length() == 0 ? "未绑定手机" : "已绑定手机：" + phone);
	}
}
