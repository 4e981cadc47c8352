/*
 * A ListView with one fixed header slot, a FrameLayout that shows one of three status views
 * (loading, no data or network error), and a fixed footer holding a progress bar and a label. The
 * constructor adds the frame and the footer through super, because this class's own header and
 * footer methods throw UnsupportedOperationException, and it starts with the loading view. Callers
 * report outcomes through setNoData, setNetError or setDataListNotEmpty; the last removes the
 * frame from the list. Item clicks go to an internal listener that maps each position to
 * onHeadClicked, onItemClicked or onFooterClicked.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

public abstract class LoadingListView extends ListView {

	private static final String TAG = "LoadingListView";
	
	/**
	 * Starts true to match the loading header shown at construction; each status setter clears it,
	 * and setFooterLoading sets it to its argument.
	 */
	private boolean mIsLoading = true;

	/**
	 * The default loading item header
	 */
	private RelativeLayout mLoadingHeader;
	
	/**
	 * The header shown when there is no data
	 */
	private RelativeLayout mNoItemHeader;
	
	/**
	 * The unsuccess loading item header
	 */
	private RelativeLayout mNetErrorItemHeader;

	/**
	 * The default footer view
	 */
	private RelativeLayout mFooterView;
	
	/**
	 * Holds the current header view (loading, no data or net error).
	 * Any view already in it is replaced when another header is set.
	 */
	private FrameLayout mHeaderFrame;
	
	/**
	 * Tracks the current header view, e.g.
	 * mCurrentHeader == mNoItemHeader
	 */
	private View mCurrentHeader;
	
	public LoadingListView(Context context) {
		super(context);

		mHeaderFrame = getHeaderFrame(context);
		// The call goes through super because the overridden addHeaderView throws; the same holds
		// for the footer below.
		super.addHeaderView(mHeaderFrame);
		
		mFooterView = getFooterView(context);
		
		super.addFooterView(mFooterView);

		// Setup those default views 
		mLoadingHeader = getLoadingHeader(context);
		mNoItemHeader = getNoItemsHeader(context);
		mNetErrorItemHeader = getNetErrorHeader(context);
		
		// We set "loading" as default
		addToFrame(mLoadingHeader);

		// This listener is the only one, since the public setOnItemClickListener throws.
		super.setOnItemClickListener(mItemClickListener);
	}
		
	/**
	 * Clears the frame first, so at most one status view shows at a time, and records v in
	 * mCurrentHeader for the description setters.
	 */
	private void addToFrame(View v) {
		if(mHeaderFrame.getChildCount() != 0) {
			mHeaderFrame.removeAllViews();
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mHeaderFrame.addView(v, params);
		mCurrentHeader = v;
	}

	private FrameLayout getHeaderFrame(Context context) {
		FrameLayout frame = new FrameLayout(context);

		frame.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_list_item_bg_selector));
		return frame;
	}
	
	private RelativeLayout getFooterView(Context context) {
		float density = Configuration.getDensity(context);
	
		RelativeLayout layout = new RelativeLayout(context);

		layout.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_profile_tablist_moreinfor_selector));
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Build "loading" item progress bar
		ProgressBar progressBar = new ProgressBar(context);
		// The label is placed RIGHT_OF this id, and setFooterLoading reaches the bar as child 0,
		// so it must stay the first child added.
		progressBar.setId(309);
		// Hidden until setFooterLoading(true), so the footer at first shows only its label.
		progressBar.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));

		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(progressBar, layoutparams);

		// Build "loading" item description message
		TextView message = new TextView(context);		
		message.setText("\u5237\u65b0");
		message.setTextSize(16.0F);
		message.setTextColor(0xFF404040);

		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageParams.leftMargin = (int) (5 * density);
		messageParams.addRule(RelativeLayout.CENTER_VERTICAL);

		messageParams.addRule(RelativeLayout.RIGHT_OF, 309);
		layout.addView(message, messageParams);
		
		return layout;
	}
	
	private RelativeLayout getLoadingHeader(Context context) {
		float density = Configuration.getDensity(context);
	
		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Build "loading" item progress bar
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(309);

		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));

		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(progressBar, layoutparams);

		// Build "loading" item description message
		TextView message = new TextView(context);
		message.setText("\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
		message.setTextSize(16.0F);
		message.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageParams.leftMargin = (int) (5 * density);
		messageParams.addRule(RelativeLayout.CENTER_VERTICAL);

		messageParams.addRule(RelativeLayout.RIGHT_OF, 309);
		layout.addView(message, messageParams);
		
		return layout;
	}

	private RelativeLayout getNoItemsHeader(Context context) {
		// Build "no item" views
		RelativeLayout noItemView = new RelativeLayout(context);
		// The message is the only child, which setNoDataDescription reads back as child 0.
		TextView message = new TextView(context);
		message.setText("\u6ca1\u6709\u6570\u636e");
		message.setTextSize(16.0F);
		message.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noItemView.addView(message, layoutParams);

		return noItemView;
	}
	
	private RelativeLayout getNetErrorHeader(Context context) {
		// Build "net error" views
		RelativeLayout errorItemView = new RelativeLayout(context);
		
		// The message is the only child, which setNetErrorDescription reads back as child 0.
		TextView message = new TextView(context);
		message.setText("\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
		message.setTextSize(16.0F);
		message.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		errorItemView.addView(message, layoutParams);

		return errorItemView;
	}
		
	/**
	 * Not supported; item clicks are dispatched to onHeadClicked(),
	 * onItemClicked(int) and onFooterClicked().
	 * 
	 * @param listener
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Blocked so that the internal listener always handles clicks and keeps the
		// header/data/footer mapping.
		throw new UnsupportedOperationException(
				"setOnItemClickListener(listener) is not supported in LoadingListView");
	}

	@Override
	public void addHeaderView(View v) {
		throw new UnsupportedOperationException(
				"addHeaderView(v) is not supported in LoadingListView");
	}

	@Override
	public boolean removeHeaderView(View v) {
		throw new UnsupportedOperationException(
				"removeHeaderView(v) is not supported in LoadingListView");
	}

	@Override
	public void addFooterView(View v) {
		throw new UnsupportedOperationException(
				"addFooterView(v) is not supported in LoadingListView");
	}

	@Override
	public boolean removeFooterView(View v) {
		throw new UnsupportedOperationException(
				"removeFooterView(v) is not supported in LoadingListView");
	}

	public abstract void onFooterClicked();
	
	public abstract void onHeadClicked();
	
	public abstract void onItemClicked(int position);

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListAdapter adapter = getAdapter();
			int wholeCount = adapter.getCount();

			int headerViewCount = 0;
			// Original Adapter count
			int dataCount = 0;

			if (adapter instanceof WrapperListAdapter) {
				dataCount = ((WrapperListAdapter) adapter).getWrappedAdapter()
						.getCount();
			}// end if
			else {
				dataCount = adapter.getCount();
			}// end else

			headerViewCount = getHeaderViewsCount();

			// Click a header item
			if (position < headerViewCount) {
				onHeadClicked();
			}// end if
			else if (position >= headerViewCount
					&& position < wholeCount - 1) {
				onItemClicked(position - headerViewCount);
			}// end else-if
			else {
				// must be a footerview
				onFooterClicked();
			}// end else
		}
	};

	public void setDataListNotEmpty() {
		// super is needed because the overridden removeHeaderView throws; no method here adds the
		// frame back, so setNoData and setNetError called later only change the detached frame.
		super.removeHeaderView(mHeaderFrame);
		
		mIsLoading = false;
	}

	public void setNoData() {
		mIsLoading = false;
		
		addToFrame(mNoItemHeader);
	}
	
	public void setNetError() {
		mIsLoading = false;
		
		addToFrame(mNetErrorItemHeader);
	}
	
	/**
	 * Only shows or hides child 0 of the footer, the progress bar; the label stays visible in both
	 * cases.
	 */
	public void setFooterLoading(boolean isLoading) {
		mIsLoading = isLoading;
		
		if(isLoading) {
			mFooterView.getChildAt(0).setVisibility(View.VISIBLE);
		} else {
			mFooterView.getChildAt(0).setVisibility(View.GONE);
		}
	}
	
	public boolean isLoading() {
		return mIsLoading;
	}
	
	/**
	 * Has an effect only while the no-data header is current, so it must follow setNoData;
	 * otherwise the call is ignored.
	 */
	public void setNoDataDescription(int stringId) {
		if(mCurrentHeader == mNoItemHeader) {
			TextView tv = (TextView)mNoItemHeader.getChildAt(0);
			tv.setText(stringId);
		}
	}
	
	public void setNoDataDescription(CharSequence s) {
		if(mCurrentHeader == mNoItemHeader) {
			TextView tv = (TextView)mNoItemHeader.getChildAt(0);
			tv.setText(s);
		}
	}
	
	/**
	 * Has an effect only while the network-error header is current, so it must follow setNetError;
	 * otherwise the call is ignored.
	 */
	public void setNetErrorDescription(int stringId) {
		if(mCurrentHeader == mNetErrorItemHeader) {
			TextView tv = (TextView)mNetErrorItemHeader.getChildAt(0);
			tv.setText(stringId);
		}
	}

	public void setNetErrorDescription(CharSequence c) {
		if(mCurrentHeader == mNetErrorItemHeader) {
			TextView tv = (TextView)mNetErrorItemHeader.getChildAt(0);
			tv.setText(c);
		}
	}

}
