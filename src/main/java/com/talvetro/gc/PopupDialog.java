/*
 * Builds a title-less dialog whose content is a vertical LinearLayout holding an empty header row
 * above an empty RelativeLayout body, with a drawable from DGCInternal as the window background;
 * callers fill the header and body through the getters.
 */
package com.talvetro.gc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetro.gamecenter.service.R;

/**
 * 对话框
 */
public class PopupDialog extends Dialog {
	private RelativeLayout mContainer;
	private LinearLayout mHeaderLayout;
	private LinearLayout mRoot;

	public PopupDialog(Context context) {
		super(context);

		// prepare must run first because initHead and initContainer add their views to mRoot;
		// adding the header before the container puts it on top.
		prepare(context);

		initHead(context);

		initContainer(context);

		// Requested before getDecorView and setContentView, since Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Drawable popupContainer = DGCInternal.getInstance().getDrawable(R.drawable.dgc_popup_dialog);
		View decorView = getWindow().getDecorView();
		decorView.setBackgroundDrawable(popupContainer);
		setContentView(mRoot);
	}

	private void prepare(Context context) {
		LinearLayout root = new LinearLayout(context);
		mRoot = root;

		// Opaque fill painted behind both children, over the window's background drawable.
		root.setBackgroundColor(0xffded9d0);
		root.setOrientation(LinearLayout.VERTICAL);

		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		root.setLayoutParams(lp1);
	}

	private void initHead(Context context) {
		LinearLayout lin = new LinearLayout(context);
		mHeaderLayout = lin;
		LinearLayout.LayoutParams linLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mRoot.addView(lin, linLp);
	}

	private void initContainer(Context context) {
		RelativeLayout body = new RelativeLayout(context);
		mContainer = body;

		LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mRoot.addView(body, bodyLp);
	}

	public LinearLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	public RelativeLayout getMiddleContainer() {
		return mContainer;
	}

	public LinearLayout getRootLayout() {
		return mRoot;
	}

}
