/*
 * A title-less dialog for editing and sending a weibo post, prefilled with a message given by the
 * caller. The constructor builds the whole layout at once, so every accessor can be used right
 * after construction. That layout is a logo and caption row, a ten-line text box, and a send
 * button. The send button has no action of its own: the caller attaches one with
 * setPositiveBtnClickListener and reads the edited text with getMessage.
 */
package com.talvetro.gamecenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

public class SinaPostMessageDialog extends Dialog {
	private Context mContext;

	private DGCInternal mInternal;
	
	private Button sendBtn;
	
	private EditText mMessage;

	private String msg;
	
	public SinaPostMessageDialog(Context context, String message) {
		super(context);
		// Requested before setupSinaPostMessage calls setContentView, because Android rejects
		// window features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mInternal = DGCInternal.getInstance();
		msg = message;
		setupSinaPostMessage();
	}

	/**
	 * Ids of zero or less, such as the -1 passed below, leave the view's id unset.
	 */
	private TextView generateTextView(Context context, int id, String s) {
		TextView textView = new TextView(context);
		if (id > 0) {
			textView.setId(id);
		}

		textView.setText(s);
		return textView;
	}
	
	private void setupSinaPostMessage() {
		float density = Configuration.getDensity(mContext);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(0xffffffff);
		LinearLayout linearLayoutCenter = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and widths are scaled by screen density, so 50 becomes 100 pixels at density 2.
		layoutParams.leftMargin = (int) (density * 50);
		layoutParams.rightMargin = (int) (density * 50);
		layoutParams.topMargin = (int) (density * 10);
		layoutParams.gravity = Gravity.CENTER;
		linearLayout.addView(linearLayoutCenter, layoutParams);
		ImageView imageView = new ImageView(mContext);
		imageView
				.setImageDrawable(mInternal
						.getDrawable(R.drawable.dgc_sinalogo_big));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutCenter.addView(imageView, layoutParams);
		TextView texWeibo = generateTextView(mContext, -1, "通过新浪微博分享");
		texWeibo.setTextSize(15);
		texWeibo.setTextColor(0xff000000);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 10);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutCenter.addView(texWeibo, layoutParams);
		EditText editText = new EditText(mContext);
		// Top gravity starts the text at the first of the ten lines instead of centring it
		// vertically.
		editText.setGravity(Gravity.TOP);
		editText.setLines(10);
		editText.setText(msg);
		layoutParams = new LinearLayout.LayoutParams(
				(int) (density * 362),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 30);
		layoutParams.rightMargin = (int) (density * 30);
		layoutParams.topMargin = (int) (density * 10);
		layoutParams.gravity = Gravity.CENTER;
		linearLayout.addView(editText, layoutParams);
		mMessage = editText;
		Button button = new Button(mContext);
		button.setTextSize(15);
		button.setText("发送新浪微博");
		button.setBackgroundDrawable(mInternal
				.getDrawable(R.drawable.dgc_bg_edit_talk_hover));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (density * 25);
		layoutParams.rightMargin = (int) (density * 25);
		layoutParams.bottomMargin = (int) (density * 20);
		linearLayout.addView(button, layoutParams);
		// Kept so setPositiveBtnClickListener can attach the caller's send action later.
		sendBtn = button;
		setContentView(linearLayout);
	}

	public void clearEditText() {
		// Setting null empties the text box.
		mMessage.setText(null);
	}
	
	public String getMessage() {
		// Returns the text as currently edited, not the message passed to the constructor.
		return mMessage.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setPositiveBtnClickListener(View.OnClickListener click) {
		sendBtn.setOnClickListener(click);
	}
	
	public void setText(String text){
		mMessage.setText(text);
	}
}
