/*
 * A full-screen, title-less dialog that collects a weibo account name and password. The
 * constructor sets the window flags and builds the layout from top to bottom: a caption, a partner
 * image, two labelled input rows and a row with login and cancel buttons. Cancel dismisses the
 * dialog by itself. The login button does nothing until the caller attaches a listener with
 * setPositiveBtnClickListener. The caller then reads getUserName and getPassword, and can disable
 * the button or swap its background while a login is in progress.
 */
package com.talvetro.gamecenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

public class SinaWeiboLoginDialog extends Dialog {
	private Context mContext;

	private DGCInternal mInternal;

	private EditText mUserName;
	private EditText mPassword;
	private Button sureBtn;

	public SinaWeiboLoginDialog(Context context) {
		// The fullscreen no-title theme and the FLAG_FULLSCREEN window flag both hide the status
		// bar. The no-title request follows, before any content is set.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mInternal = DGCInternal.getInstance();
		setupSinaLogin();
	}

	/**
	 * The -1 ids passed below leave each text view's id unset.
	 */
	private TextView generateTextView(Context context, int id, String s) {
		TextView textView = new TextView(context);
		if (id > 0) {
			textView.setId(id);
		}

		textView.setText(s);
		return textView;
	}

	private void setupSinaLogin() {
		float density = Configuration.getDensity(mContext);

		// 定位根节点
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout
				.setBackgroundDrawable(mInternal
						.getDrawable(R.drawable.dgc_bg_sinalogin));

		TextView texTitle = generateTextView(mContext, -1, "乐逗游戏 新浪微博核心合作伙伴");
		texTitle.setGravity(Gravity.CENTER);
		texTitle.setTextColor(0xff888888);
		texTitle.setTextSize(18);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 140 top margin is scaled by density, so at density 1.5 the caption starts 210 pixels
		// down.
		layoutParams.topMargin = (int) (density * 140);
		linearLayout.addView(texTitle, layoutParams);
		ImageView imgLeDou = new ImageView(mContext);
		imgLeDou.setImageDrawable(mInternal
				.getDrawable(R.drawable.dgc_img_ledou2sina));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (density * 20);
		layoutParams.gravity = Gravity.CENTER;
		linearLayout.addView(imgLeDou, layoutParams);

		// 第一个编辑框
		LinearLayout linearLayout1 = new LinearLayout(mContext);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(linearLayout1, layoutParams);
		TextView texAccount = generateTextView(mContext, -1, "账号：");
		texAccount.setGravity(Gravity.CENTER_VERTICAL);
		texAccount.setTextColor(0xff000000);
		texAccount.setTextSize(15);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 30);
		linearLayout1.addView(texAccount, layoutParams);
		EditText editAccount = new EditText(mContext);
		// Single-line input keeps the Enter key from adding line breaks to the account name.
		editAccount.setSingleLine();
		editAccount
				.setBackgroundDrawable(mInternal
						.getDrawable(R.drawable.dgc_bg_sinainput));
		layoutParams = new LinearLayout.LayoutParams(
				(int) (density * 362),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 5);
		linearLayout1.addView(editAccount, layoutParams);
		mUserName = editAccount;

		// 第二个编辑框
		LinearLayout linearLayout2 = new LinearLayout(mContext);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (density * 15);
		linearLayout.addView(linearLayout2, layoutParams);
		TextView texPwd = generateTextView(mContext, -1, "密码：");
		texPwd.setGravity(Gravity.CENTER_VERTICAL);
		texPwd.setTextColor(0xff000000);
		texPwd.setTextSize(15);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 30);
		linearLayout2.addView(texPwd, layoutParams);
		EditText editPwd = new EditText(mContext);
		editPwd.setSingleLine();
		// The transformation masks what is shown, while the password input type tells the keyboard
		// this is a password field.
		editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editPwd.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_sinainput));
		layoutParams = new LinearLayout.LayoutParams(
				(int) (density * 362),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 5);
		linearLayout2.addView(editPwd, layoutParams);
		mPassword = editPwd;

		// 添加button
		LinearLayout linearLayout3 = new LinearLayout(mContext);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int) (density * 20);
		layoutParams.leftMargin = (int) (density * 35);
		layoutParams.topMargin = (int) (density * 50);
		linearLayout.addView(linearLayout3, layoutParams);
		Button btnLoign = new Button(mContext);
		btnLoign.setBackgroundDrawable(mInternal
				.getDrawable(R.drawable.dgc_btn_sinalogin_selector));
		// Both buttons are a fixed 47 units tall and only as wide as their content. Their labels
		// come only from the selector backgrounds, since no text is set.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (density * 47));
		linearLayout3.addView(btnLoign, layoutParams);
		// Kept so the caller's listener, clickable state and background can be applied later.
		sureBtn = btnLoign;
		Button btnCancel = new Button(mContext);
		btnCancel.setBackgroundDrawable(mInternal
				.getDrawable(R.drawable.dgc_btn_sinacacel_selector));
		// Cancel needs no caller action: it just dismisses the dialog.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (density * 47));
		layoutParams.leftMargin = (int) (density * 20);
		linearLayout3.addView(btnCancel, layoutParams);

		setContentView(linearLayout);
	}

	public void clearEditText() {
		// Clears both fields, for example so a reshown dialog starts empty.
		mUserName.setText(null);
		mPassword.setText(null);
	}

	public String getUserName() {
		return mUserName.getText().toString();
	}

	public String getPassword() {
		// Returns the plain text typed; the masking only changes how it is displayed.
		return mPassword.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setPositiveBtnClickListener(View.OnClickListener click) {
		sureBtn.setOnClickListener(click);
	}

	public void setButtonClickable(boolean click) {
		// Lets the caller block repeated login taps, for example while a request is pending.
		sureBtn.setClickable(click);
	}
	
	public void setButtonBackgroud(int id){
		// Takes a drawable resource id and resolves it through DGCInternal, the same way the other
		// backgrounds here are loaded.
		Drawable back = DGCInternal.getInstance().getDrawable(id);
		sureBtn.setBackgroundDrawable(back);
		
	}
	
}
