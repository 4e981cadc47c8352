/*
 * Builds a status row inside a caller-supplied container and switches it between a loading state
 * (progress bar plus message) and a failed state (warning text plus retry button). setLoadingView
 * must run first: it creates the row, adds it to the container and sets mLoadingViewSet, which
 * setLoadFailed and setLoadingSuccess check before touching any view. setLoadFailed shows the fail
 * views; pressing retry switches the row back to loading and calls the subclass's onRefresh with
 * the constructor's tag. setLoadingSuccess detaches the whole row from its parent.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

abstract class LoadingEventWrapper {

	private RelativeLayout mLoadingLayout;

	/**
	 * Set at the end of setLoadingView; it turns later setLoadingView calls into no-ops and gates
	 * setLoadFailed and setLoadingSuccess.
	 */
	private boolean mLoadingViewSet = false;
	
	private TextView mFailMessage;

	private TextView mLoadingMessage;

	private Button mBtnRetry;

	private ProgressBar mProgressBar;

	/**
	 * Only set by the four-argument setLoadingView; when null, the row is added fill-parent wide
	 * and wrap-content tall.
	 */
	private ViewGroup.LayoutParams mLoadingParams;
	
	/**
	 * Handed back unchanged to onRefresh, so one subclass can tell several wrappers apart.
	 */
	private int mTag = -1;

	public LoadingEventWrapper(int tag) {
		mTag = tag;
	}
	
	/**
	 * Shows the loading views before onRefresh runs, so progress is visible while the subclass
	 * reloads.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setupLoading();
			onRefresh(mTag);
		}
	};

	/**
	 * Each view only moves between GONE and VISIBLE; the null checks cover views that
	 * setLoadingView has not created.
	 */
	private void setupFail() {

		if (mFailMessage != null) {
			if (View.GONE == mFailMessage.getVisibility()) {
				mFailMessage.setVisibility(View.VISIBLE);
			}
		}

		if (mBtnRetry != null) {
			if (View.GONE == mBtnRetry.getVisibility()) {
				mBtnRetry.setVisibility(View.VISIBLE);
			}
		}

		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		if (mLoadingMessage != null) {
			if (mLoadingMessage.getVisibility() == View.VISIBLE) {
				mLoadingMessage.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Inverse of setupFail: hides the fail text and retry button, and shows the progress bar and
	 * message.
	 */
	private void setupLoading() {
		if (mFailMessage != null && mFailMessage.getVisibility() == View.VISIBLE) {
			mFailMessage.setVisibility(View.GONE);
		}

		if (mBtnRetry != null && mBtnRetry.getVisibility() == View.VISIBLE) {
			mBtnRetry.setVisibility(View.GONE);
		}

		if (mProgressBar != null) {
			if (View.GONE == mProgressBar.getVisibility()) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		if (mLoadingMessage != null) {
			if (View.GONE == mLoadingMessage.getVisibility()) {
				mLoadingMessage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Called only from the retry button, with mTag; the subclass then reports back through
	 * setLoadFailed or setLoadingSuccess.
	 */
	public abstract void onRefresh(int tag);

	public void setLoadFailed() {
		if (mLoadingViewSet) {
			setupFail();
		} else {
			throw new IllegalStateException("setLoadingView() not called");
		}
	}

	/**
	 * Removes the row rather than hiding it; mLoadingViewSet stays true, so setLoadingView will
	 * not build a new row afterwards.
	 */
	public void setLoadingSuccess() {
		if (mLoadingViewSet) {
			ViewGroup parent = (ViewGroup) mLoadingLayout.getParent();
			if (parent != null) {
				parent.removeView(mLoadingLayout);
			}// end if
		} else {
			throw new IllegalStateException("setLoadingView() not called");
		}// end if
	}

	private Profile mProfile;
	/**
	 * lp must be stored before delegating, because the three-argument overload reads
	 * mLoadingParams when it adds the row to c.
	 */
	public void setLoadingView(Profile p, int id, ViewGroup.LayoutParams lp, ViewGroup c) {
		if (!mLoadingViewSet) {
			this.mLoadingParams = lp;
			setLoadingView(p, id, c);
		}
	}

	public void setLoadingView(Profile p, int id, ViewGroup c) {

		if (mLoadingViewSet) {
			return;
		}

		mProfile = p;
		
		// Scales dp sizes to pixels, e.g. density 1.5 makes the 30dp progress bar (int) 45.0 = 45
		// px square.
		float density = Configuration.getDensity(p);

		RelativeLayout layout = new RelativeLayout(p);
		mLoadingLayout = layout;
		// With a non-positive id, the layout keeps no id.
		if (id > 0)
			layout.setId(id);

		layout.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_list_item_bg_selector));

		if (mLoadingParams == null) {
			c.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}// end if
		else {
			c.addView(layout, mLoadingParams);
		}

		ProgressBar progressBar = new ProgressBar(p);
		mProgressBar = progressBar;
		// The message below is placed RIGHT_OF this id, so the two values must stay equal.
		progressBar.setId(309);

		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));

		layoutparams.leftMargin = (int) (20 * density);
		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(progressBar, layoutparams);

		TextView message = new TextView(p);
		mLoadingMessage = message;

		message.setText("\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
		message.setTextSize(16.0F);
		message.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageParams.leftMargin = (int) (5 * density);
		messageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		messageParams.addRule(RelativeLayout.RIGHT_OF, 309);

		layout.addView(message, messageParams);

		TextView failMessage = new TextView(p);
		mFailMessage = failMessage;
		// The fail text and retry button start GONE, so a new row opens in the loading state.
		failMessage.setVisibility(View.GONE);

		failMessage.setText("\u6ca1\u6709\u6570\u636e");
		failMessage.setTextSize(16.0F);
		failMessage.setTextColor(Color.BLACK);

		Drawable drawable = p.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
		drawable.setBounds(0, 0, (int) (30 * density), (int) (30 * density));
		failMessage.setCompoundDrawables(drawable, null, null, null);
		failMessage.setCompoundDrawablePadding((int) (5 * density));

		RelativeLayout.LayoutParams failParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		failParams.leftMargin = (int) (20 * density);
		failParams.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(failMessage, failParams);

		Button button = new Button(p);
		mBtnRetry = button;
		button.setVisibility(View.GONE);
		button.setText("\u5237\u65b0");

		button.setOnClickListener(mClickListener);

		// The retry button is 90dp wide, pinned to the right edge and vertically centred.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (90 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = (int) (10 * Configuration.getDensity(mProfile));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(button, lp);

		mLoadingViewSet = true;
	}// end setLoadingView

}
