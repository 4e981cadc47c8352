/*
 * Lets the current player bind a phone number to the account. The constructor reads the current
 * Security, which enrichContent uses to prefill the phone field under a "绑定手机号码" header, followed
 * by a password field and finish and cancel buttons. Both buttons share mClickListener, which
 * tells them apart by view id. Finish checks the input, shows a loading state and calls
 * Account.updateSecurity. On success it copies the returned security, refreshes each open
 * EditProfileView and goes back; cancel only goes back.
 */
package com.talvetro.gamecenter.ui;

import android.text.InputType;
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
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.LogUtil;

public class SetCellphoneView extends AbstractView {

	/**
	 * The fields are kept so the click listener can read what was typed after enrichContent has
	 * run.
	 */
	private EditText mEtCellphone;
	private EditText mEtPasswd;

	/**
	 * Set in the constructor, so it is already available when enrichContent prefills the phone
	 * field.
	 */
	private Security mPlayerSecurity;

	/**
	 * These ids are the only thing mClickListener uses to tell the finish button from the cancel
	 * button.
	 */
	private static final int ID_FINISH = 61;
	private static final int ID_CANCEL = 62;

	public SetCellphoneView(Profile profile) {
		super(profile);
		mPlayerSecurity = DGCInternal.getInstance().getCurrentSecurity();
	}

	@Override
	public ViewGroup returnParent(Profile mProfile) {
		// The root is a ScrollView, which holds a single child, so enrichContent builds everything
		// inside scrollLayout and adds only that.
		return new ScrollView(mProfile);
	}

	@Override
	public void enrichContent(ViewGroup root) {

		final Profile mProfile = this.mProfile;
		float density = Configuration.getDensity(mProfile);
		DGCInternal mDGCInternal = DGCInternal.getInstance();

		LinearLayout scrollLayout = new LinearLayout(mProfile);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		int desPadding = (int) (density * 7);
		LinearLayout.LayoutParams fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(desPadding, (int) (density * 10), desPadding, 0);

		Profile.addHeadView(mProfile, scrollLayout, fm, "绑定手机号码", -1);

		LinearLayout panel = new LinearLayout(mProfile);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(0, 0, 0, (int) (density * 30));
		panel.setBackgroundDrawable(mDGCInternal.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(desPadding, 0, desPadding, 0);
		scrollLayout.addView(panel, fm);

		TextView tv = generateTextView(mProfile, -1, "输入手机号", 16, -1, -1, null);

		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// desPadding is reused with different values: 7dp for the panel margins, 20dp for the
		// labels and fields, then 7dp again for the buttons (10, 30 and 10 px at density 1.5).
		desPadding = (int) (20 * density);
		fm.setMargins(desPadding, (int) (density * 10), desPadding, 0);
		panel.addView(tv, fm);

		EditText et = new EditText(mProfile);
		mEtCellphone = et;
		et.setText(mPlayerSecurity.phone);
		et.setSingleLine();
		// A number input type brings up a numeric keyboard for the phone field.
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(desPadding, (int) (density * 6), desPadding, 0);
		panel.addView(et, fm);

		tv = generateTextView(mProfile, -1, "输入密码", 16, -1, -1, null);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		desPadding = (int) (20 * density);
		fm.setMargins(desPadding, (int) (density * 10), desPadding, 0);
		panel.addView(tv, fm);

		et = new EditText(mProfile);
		mEtPasswd = et;
		mEtCellphone.setSingleLine();
		// Combining the text class with the password variation masks the typed characters.
		et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(desPadding, (int) (density * 6), desPadding, 0);
		panel.addView(et, fm);

		tv = generateTextView(mProfile, ID_FINISH, "完 成", 16, Gravity.CENTER, R.drawable.dgc_btn_addfriend, mClickListener);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		desPadding = (int) (density * 7);
		fm.setMargins(desPadding, (int) (density * 15), desPadding, 0);
		scrollLayout.addView(tv, fm);

		tv = generateTextView(mProfile, ID_CANCEL, "取 消", 16, Gravity.CENTER, R.drawable.dgc_btn_delfriend, mClickListener);
		// The cancel label gets a 1px-radius shadow offset 1px downward; the colour -1 is
		// 0xFFFFFFFF, opaque white.
		tv.setShadowLayer(1, 0, 1, -1);
		fm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fm.setMargins(desPadding, (int) (density * 15), desPadding, 0);
		scrollLayout.addView(tv, fm);

		((ScrollView) root).addView(scrollLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final Profile profile = SetCellphoneView.this.mProfile;
			int id = view.getId();
			if (id == ID_FINISH) {
				// Both inputs are trimmed, so a password made only of spaces becomes empty and is
				// rejected below.
				String cellphone = mEtCellphone.getText().toString().trim();
				String passwd = mEtPasswd.getText().toString().trim();

				// The phone number is checked first, so each click shows at most one toast, and
				// the request is sent only when both checks pass.
				if (!DGCUtils.checkCellphone(cellphone)) {
					DGCInternal.getInstance().makeToast("手机号输入有误");
				} else if (passwd == null || passwd.equals("")) {
					DGCInternal.getInstance().makeToast("请输入密码");
				} else {
					// The loading state is shown before the request, and both callbacks release it
					// before doing anything else.
					profile.setLoading("更新中，请稍候...");
					Account.updateSecurity(passwd, null, cellphone, -1, new Account.UpdateAccountCallback() {

						@Override
						public void onSuccess(PlayerOptions playerOptions) {
							profile.releaseLoading();
							// The returned security is copied into the object returned by
							// getCurrentSecurity rather than replacing it, so code holding that
							// object sees the new values.
							DGCInternal.getInstance().getCurrentSecurity().copySecurity(playerOptions.security);
							DGCInternal.getInstance().makeToast("绑定成功");
							// Each EditProfileView held by the view strategy refreshes its phone
							// panel before going back, so the earlier screen shows the new number.
							for (AbstractView avatarView : profile.getViewStrategy().getAllViews(EditProfileView.class)) {
								((EditProfileView) avatarView).updateCellphonePanel();
							}
							profile.getViewStrategy().backToPreviousView();
						}

						@Override
						public void onFail(String errorMessage) {
							// On failure the error is logged and shown as a toast, and the form
							// stays open so the player can try again.
							LogUtil.e("SetCellPhoneView", "updateSecurity:" + errorMessage);
							profile.releaseLoading();
							DGCInternal.getInstance().makeToast(errorMessage);
						}
					});
				}
			} else if (id == ID_CANCEL) {
				profile.getViewStrategy().backToPreviousView();
			}
		}
		
	};

}
