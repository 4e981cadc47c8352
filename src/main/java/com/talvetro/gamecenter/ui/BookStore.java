/*
 * Builds a vertically stacked shelf of RelativeLayouts under one root. It has a top, then for each
 * line a row of items, a hidden row beneath it and a divider between line groups, then a bottom.
 * Rows and items are found through a numeric id that packs a column x and a row y, so lookups scan
 * the root's children instead of keeping references. assignObjects adds rows as needed, then
 * clears and refills the item rows, binding each element through the abstract subclass hooks.
 * Clicking an item expands the hidden row under it with a height animation run by AnimationHandler
 * and collapses any other open row.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type bound to each item; each item view's tag holds its element so the click
 * listener can hand it back to bindHiddenItem.
 */
public abstract class BookStore<T> {
    private static final String TAG = "BookStore";
    /**
     * Milliseconds between animation frames.
     */
    private static final long REDRAW_DELAY = 10;
    /**
     * Full height of an expanded hidden row in density-independent units, scaled to pixels in the
     * constructor.
     */
    private static final int ANI_HEIGHT = 82;
    /**
     * Height change per frame, also scaled by density; at a density of 1.5 this gives a 123 px row
     * reached in 9 px steps.
     */
    private static final int PIXELS_PER_MOVE = 6;
    /**
     * Fixed ids for top and bottom; both are below MULTI_Y, so their row part is 0 and
     * findViewById matches them by exact id rather than by row.
     */
    private static final int ID_TOP = 16;
    private static final int ID_BOTTOM = 17;
    /**
     * Values of Message.what: expand a hidden row, or collapse it.
     */
    private static final int MSG_START_VISIBLE = 0x10;
    private static final int MSG_START_GONE = 0x11;
    /**
     * Values of Message.arg1: IS_FIRST resets the animation state, NONE_FIRST marks a follow-up
     * frame.
     */
    private static final int IS_FIRST = 1;
    private static final int NONE_FIRST = 2;
    /**
     * Multipliers for generateID; the row lives in the thousands, so x must stay below 1000 for
     * getX and getY to split an id back apart.
     */
    private static final int MULTI_X = 1;
    private static final int MULTI_Y = 1000;
    private RelativeLayout mRootLayout;
    /**
     * The hidden row that is open or opening, or null when none is; opening another row collapses
     * this one first.
     */
    private RelativeLayout mVisibleHiddenLayout;
    private Activity mActivity;
    /**
     * Number of item lines the layout can hold; starts at getDefaultLineCount and only grows, in
     * ensureCapacity.
     */
    private int mCurrentLinesCount;
    private AnimationHandler mAnimationHandler;
    private int mAnimationHeight;
    private int mPixelsPerMove;
    private float mDensity;
    /**
     * Item clicked most recently; compared with the next clicked view to decide whether the hidden
     * row is rebound or toggled.
     */
    private View mLastClickItem;
    private View.OnClickListener mLineItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are dropped until both the expand and the collapse counters have finished,
            // since each counter can drive only one row at a time.
            if (mAnimationHandler.isAnimationOver()) {
                int currentID = view.getId();
                // An item's id carries its line's row y, so row y + 1 is the hidden row under that
                // line; for the first line (y 1) that row's id is generateID(1, 2), 2001.
                int currentY = getY(currentID);
                RelativeLayout nextLayout = (RelativeLayout) findViewByPosition(
                        1, currentY + 1);
                int visiblity = nextLayout.getVisibility();
                // This class only ever sets hidden rows to GONE or VISIBLE, so only those two
                // states are handled below.
                if (View.INVISIBLE == visiblity) {
                    throw new IllegalStateException(
                            "The hidden line's visibility is set to INVISIBLE by some time?");
                }
                RelativeLayout visibleHiddenLayout = null;
                Object object = view.getTag();
                View item = null;
                // Closed row: start expanding it, start collapsing the previously open row if
                // there is one, then remember this row as the open one.
                if (View.GONE == visiblity) {
                    visibleHiddenLayout = mVisibleHiddenLayout;
                    Message.obtain(mAnimationHandler, MSG_START_VISIBLE,
                            IS_FIRST, 0, nextLayout).sendToTarget();
                    if (null != visibleHiddenLayout) {
                        Message.obtain(mAnimationHandler, MSG_START_GONE,
                                IS_FIRST, 0, visibleHiddenLayout)
                                .sendToTarget();
                    }
                    mVisibleHiddenLayout = nextLayout;
                    // A hidden row is filled lazily the first time it opens: one hidden item per
                    // row, reused afterwards, with id generateID(2, row).
                    if (nextLayout.getChildCount() <= 0) {
                        item = generateHiddenItem();
                        item.setId(generateID(2, currentY + 1));
                        ViewGroup.LayoutParams param = item.getLayoutParams();
                        // The subclass may give the item RelativeLayout params or none; null falls
                        // back to wrap_content, and any other params type throws because the row
                        // is a RelativeLayout.
                        if (null != param
                                && !(param instanceof RelativeLayout.LayoutParams)) {
                            throw new ClassCastException(
                                    "the LayoutParams of genenrateHiddenItem()'s returned view should be RelativeLayout.LayoutParams");
                        }
                        nextLayout
                                .addView(
                                        item,
                                        null == param ? new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT)
                                                : (RelativeLayout.LayoutParams) param);
                        bindHiddenItem((T) object, item);

                    } else if (view != mLastClickItem) {
                        item = nextLayout.getChildAt(0);
                        bindHiddenItem((T) object, item);
                    }
                } else if (View.VISIBLE == visiblity) {
                    if (view != mLastClickItem) {
                        item = nextLayout.getChildAt(0);
                        bindHiddenItem((T) object, item);
                    } else {
                        mHiddenItemListener.onClick(nextLayout);
                    }
                }
                // item stays null when nothing was created or rebound, so onClickOver can receive
                // null.
                mLastClickItem = view;
                // Horizontal centre of the clicked item within its line; with a left edge of 60
                // and a width of 98 this is 109.
                int currentCenterX = view.getLeft()
                        + (getItemWidth() / 2);
                onClickOver(item, currentCenterX);
            }

        }
    };
    /**
     * Clicking an open hidden row collapses it and clears it as the open row; also called directly
     * when the same line item is clicked twice.
     */
    private View.OnClickListener mHiddenItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mAnimationHandler.isAnimationOver()) {
                mVisibleHiddenLayout = null;
                Message.obtain(mAnimationHandler, MSG_START_GONE, IS_FIRST, 0,
                        view).sendToTarget();
            }
        }
    };
    /**
     * Cached item size in pixels; -1 means not computed yet.
     */
    private int mItemWidth = -1;

    /**
     * Overridable hooks (getDefaultLineCount, the background getters and, through assignObjects,
     * the generate and bind methods) run here before a subclass's own fields are initialised. The
     * initial assignObjects gets an empty list, so it adds no items and never reaches getItemWidth
     * while mDensity is still 0.
     */
    public BookStore(Activity activity) {
        mActivity = activity;
        mCurrentLinesCount = getDefaultLineCount();
        initView(activity);
        assignObjects(new ArrayList<T>());
        mAnimationHandler = new AnimationHandler();
        mAnimationHeight = (int) (ANI_HEIGHT * Configuration.getDensity(activity));
        mPixelsPerMove = (int) (PIXELS_PER_MOVE * Configuration.getDensity(activity));
        mDensity = Configuration.getDensity(activity);
    }

    /**
     * Empties every item line (rows 1, 4, 7, ...), then places element i at column i % size + 2 on
     * row (i / size) * 3 + 1. With a line size of 5, element 7 lands at x 4 on row 4, id 4004. The
     * lines must already exist, so ensureCapacity has to run first.
     */
    private void adjustToObjects(List<T> objects) {
        int objCount = objects.size();
        int defaultLineSize = getDefaultLineSize();
        int linesCount = getCurrentLinesCount();
        // Clears all current lines, including lines beyond what this list needs, so items left
        // from a longer list disappear.
        for (int l = 0; l < linesCount; l++) {
            ((RelativeLayout) findViewById(generateID(1, l * 3 + 1))).removeAllViews();
        }
        for (int i = 0; i < objCount; i++) {
            int x = i % defaultLineSize + 2;
            int y = (i / defaultLineSize) * 3 + 1;
            View item = generateLineItem();
            item.setId(generateID(x, y));
            item.setOnClickListener(mLineItemListener);
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                    getItemWidth(), getItemWidth());
            // The first column gets the outer margin and the others get the gap between items; the
            // last column (x = size + 1) also gets the outer right margin.
            itemParams.leftMargin = (2 == x ? getItemLeftRightMargin()
                    : getItemPadding());
            if (x == 1 + defaultLineSize) {
                itemParams.rightMargin = getItemLeftRightMargin();
            }
            itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
            itemParams.addRule(RelativeLayout.RIGHT_OF, generateID(x - 1, y));
            ((RelativeLayout) findViewById(generateID(1, y))).addView(item,
                    itemParams);

            T object = objects.get(i);
            // The tag carries the element so the click listener can pass it to bindHiddenItem.
            item.setTag(object);
            bindLineItem(object, item);
        }
    }

    /**
     * The line count is the ceiling of count / line size: 10 elements with size 5 need 2 lines and
     * 11 need 3. Lines are only added here, never removed, so a shorter list leaves empty lines in
     * place.
     */
    private void ensureCapacity(List<T> objects) {
        if (null == objects) {
            return;
        }
        int objCount = objects.size();
        int newLinesCount;
        int defaultLineSize = getDefaultLineSize();
        if (0 == (objCount % defaultLineSize)) {
            newLinesCount = objCount / defaultLineSize;
        } else {
            newLinesCount = objCount / defaultLineSize + 1;
        }
        int currentLinesCount = getCurrentLinesCount();
        if (newLinesCount > currentLinesCount) {
            mCurrentLinesCount = newLinesCount;
            RelativeLayout rootLayout = mRootLayout;
            Activity activity = mActivity;
            int deltaLines = newLinesCount - currentLinesCount;
            // New rows continue after the highest existing row; top and bottom have row 0, so the
            // last hidden row is found. With two default lines that is row 5, so new rows start at
            // 6 with x equal to 1.
            View lastLayout = findLastLayout();
            int lastID = lastLayout.getId();
            int x = getX(lastID);
            int y = getY(lastID);
            int i = y + 1;
            for (int j = 0; j < deltaLines; j++) {
                // The first added group needs a divider above its line because initView puts no
                // divider after the last default line; later groups get theirs at the end of the
                // previous iteration.
                if (0 == j) {
                    RelativeLayout divider = generateDivider(activity,
                            rootLayout);
                    int newID = generateID(x, i);
                    divider.setId(newID);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider
                            .getLayoutParams();
                    // Each new row is chained BELOW the row before it; the generate method has
                    // already added it to the root, so editing its params in place is enough.
                    params.addRule(RelativeLayout.BELOW, generateID(x, i - 1));
                    i = i + 1;
                }
                RelativeLayout line = generateLine(activity, rootLayout);
                int newID = generateID(x, i);
                line.setId(newID);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line
                        .getLayoutParams();
                params.addRule(RelativeLayout.BELOW, generateID(x, i - 1));
                i = i + 1;

                RelativeLayout hiddenLayout = generateHidden(activity,
                        rootLayout);
                hiddenLayout.setVisibility(View.GONE);
                newID = generateID(x, i);
                hiddenLayout.setId(newID);
                hiddenLayout.setOnClickListener(mHiddenItemListener);
                params = (RelativeLayout.LayoutParams) hiddenLayout
                        .getLayoutParams();
                params.addRule(RelativeLayout.BELOW, generateID(x, i - 1));
                i = i + 1;
                if (j != deltaLines - 1) {
                    RelativeLayout divider = generateDivider(activity, rootLayout);
                    newID = generateID(x, i);
                    divider.setId(newID);
                    params = (RelativeLayout.LayoutParams) divider
                            .getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, generateID(x, i - 1));
                    i = i + 1;
                }
            }

            // The bottom is moved under the final new row so it stays last.
            RelativeLayout bottom = (RelativeLayout) findViewById(ID_BOTTOM);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, generateID(x, i - 1));
            bottom.setLayoutParams(params);
        }

    }

    /**
     * Lays out the top, then for each default line a line row, a GONE hidden row and, except after
     * the last line, a divider, each BELOW the previous one, then the bottom. With two lines the
     * rows are 1 line, 2 hidden, 3 divider, 4 line, 5 hidden, which is why item lines sit at y * 3
     * + 1.
     */
    private void initView(Activity activity) {
        RelativeLayout layout = new RelativeLayout(activity);
        mRootLayout = layout;
        RelativeLayout newLayout = generateTop(activity, layout);
        newLayout.setId(ID_TOP);

        onInitializeTop(newLayout);

        int defaultLineCount = getDefaultLineCount();
        int line = 1;
        for (int i = 0; i < defaultLineCount; i++) {
            RelativeLayout line1 = generateLine(activity, layout);
            line1.setId(generateID(1, line));
            RelativeLayout.LayoutParams pLine = (RelativeLayout.LayoutParams) line1
                    .getLayoutParams();
            if (0 == i) {
                pLine.addRule(RelativeLayout.BELOW, ID_TOP);
            } else {
                pLine.addRule(RelativeLayout.BELOW, generateID(1, line - 1));
            }
            line = line + 1;
            RelativeLayout hiddenLayout = generateHidden(activity, layout);
            hiddenLayout.setVisibility(View.GONE);
            hiddenLayout.setId(generateID(1, line));
            hiddenLayout.setOnClickListener(mHiddenItemListener);
            RelativeLayout.LayoutParams pHidden = (RelativeLayout.LayoutParams) hiddenLayout
                    .getLayoutParams();
            pHidden.addRule(RelativeLayout.BELOW, generateID(1, line - 1));
            line = line + 1;
            if (i != defaultLineCount - 1) {
                RelativeLayout divider = generateDivider(activity, layout);
                divider.setId(generateID(1, line));
                RelativeLayout.LayoutParams pDivider = (RelativeLayout.LayoutParams) divider
                        .getLayoutParams();
                pDivider.addRule(RelativeLayout.BELOW, generateID(1, line - 1));
                line = line + 1;
            }
        }
        newLayout = generateBottom(activity, layout);
        newLayout.setId(ID_BOTTOM);
        RelativeLayout.LayoutParams pBottom = (RelativeLayout.LayoutParams) newLayout.getLayoutParams();
        pBottom.addRule(RelativeLayout.BELOW, generateID(1, line - 1));
    }

    // Encodes a grid position: x in the units, y in the thousands.
    private int generateID(int x, int y) {
        return x * MULTI_X + y * MULTI_Y;
    }

    /**
     * Inverse of generateID together with getY: 4004 splits into x 4 and y 4, and ids under 1000
     * such as ID_TOP give row 0.
     */
    private int getX(int id) {
        return id % MULTI_Y;
    }

    private int getY(int id) {
        return id / MULTI_Y;
    }

    /**
     * Each generate method creates a layout with its background and adds it to the root at full
     * width and wrapped height; callers then add the BELOW rule to those same params.
     */
    private RelativeLayout generateTop(Activity activity,
            RelativeLayout rootLayout) {
        RelativeLayout newLayout = new RelativeLayout(activity);
        newLayout.setBackgroundDrawable(getTopBackground());
        rootLayout.addView(newLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return newLayout;
    }

    private RelativeLayout generateBottom(Activity activity,
            RelativeLayout rootLayout) {
        RelativeLayout newLayout = new RelativeLayout(activity);
        newLayout.setBackgroundDrawable(getBottomBackground());
        rootLayout.addView(newLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return newLayout;
    }

    private RelativeLayout generateDivider(Activity activity,
            RelativeLayout rootLayout) {
        RelativeLayout newLayout = new RelativeLayout(activity);
        newLayout.setBackgroundDrawable(getDividerBackground());
        rootLayout.addView(newLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return newLayout;
    }

    private RelativeLayout generateHidden(Activity activity,
            RelativeLayout rootLayout) {
        RelativeLayout newLayout = new RelativeLayout(activity);
        newLayout.setBackgroundDrawable(getHiddenBackground());
        rootLayout.addView(newLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return newLayout;
    }

    private RelativeLayout generateLine(Activity activity,
            RelativeLayout rootLayout) {
        RelativeLayout newLayout = new RelativeLayout(activity);
        newLayout.setBackgroundDrawable(getLineBackground());
        rootLayout.addView(newLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return newLayout;
    }

    /**
     * For ids with a row part, the first root child on that row is taken, and if its id differs,
     * the item is searched among that child's children. Ids with row 0 (top, bottom) need an exact
     * match. Returns null when nothing matches.
     */
    private View findViewById(int id) {
        if (id == ID_BOTTOM) {
            Log.i(TAG, "find bottom");
        }
        RelativeLayout layout = mRootLayout;
        View result = null;
        boolean found = false;
        int currentY = getY(id);
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View subView = layout.getChildAt(i);
            if (null != subView) {
                int subViewID = subView.getId();
                if (currentY > 0) {
                    if (currentY == getY(subViewID)) {
                        found = true;
                    }
                } else {
                    if (subViewID == id) {
                        found = true;
                    }
                }
                if (found) {
                    result = subView;
                    break;
                }
            }
        }

        // The match is the line holding the wanted item; search its children.
        if (null != result && id != result.getId()) {
            ViewGroup lineLayout = (ViewGroup) result;
            result = null;
            int childCount1 = lineLayout.getChildCount();
            for (int j = 0; j < childCount1; j++) {
                View child = lineLayout.getChildAt(j);
                if (null != child && id == child.getId()) {
                    result = child;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Picks the root child with the greatest row; on a tie the earlier child is kept.
     */
    private View findLastLayout() {
        RelativeLayout layout = mRootLayout;
        View result = null;
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = layout.getChildAt(i);
            if (null != subView) {
                if (null == result) {
                    result = subView;
                } else {
                    if (getY(subView.getId()) > getY(result.getId())) {
                        result = subView;
                    }
                }
            }
        }

        return result;
    }

    private View findViewByPosition(int x, int y) {
        int id = generateID(x, y);
        return findViewById(id);
    }

    /**
     * Called after every animation frame so that the changed height takes effect.
     */
    private void requestLayout() {
        RelativeLayout layout = mRootLayout;
        layout.requestLayout();
    }

    /**
     * Attaches the root layout; Android refuses to add a view that already has a parent, so this
     * works once per parent.
     */
    public final void addToParent(ViewGroup parent,
            ViewGroup.LayoutParams params) {
        parent.addView(mRootLayout, params);
    }

    /**
     * ensureCapacity must create the lines before adjustToObjects looks them up and fills them.
     */
    public final void assignObjects(List<T> objects) {
        if (null == objects) {
            throw new NullPointerException("objects is null.");
        }
        ensureCapacity(objects);
        adjustToObjects(objects);
        requestLayout();
    }

    protected Drawable getTopBackground() {
        return DGCInternal.getInstance()
                .getDrawable(R.drawable.dgc_bg_book_top);
    }

    /**
     * Hook run after each handled item click; hiddenItem is the item just created or rebound, or
     * null, and centerX is the clicked item's centre within its line.
     */
    protected void onClickOver(View hiddenItem, int centerX) {
    }

    protected Drawable getBottomBackground() {
        return DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_bg_book_bottom);
    }

    protected Drawable getHiddenBackground() {
        return DGCInternal.getInstance()
                .getDrawable(R.drawable.dgc_bg_book_hide);
    }

    protected Drawable getLineBackground() {
        return DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_bg_book_stock);
    }

    protected Drawable getEmptyItemDrawable() {
        return DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_nail);
    }

    protected Drawable getDividerBackground() {
        return DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_bg_book_middle);
    }

    /**
     * Gap between neighbouring items: 15 dp in pixels.
     */
    protected int getItemPadding() {
        return (int) (15 * mDensity);
    }

    /**
     * Outer margin at both ends of a line: 40 dp in pixels.
     */
    protected int getItemLeftRightMargin() {
        return (int) (40 * mDensity);
    }

    /**
     * Computed once and cached: a 480 dp line minus 14 dp, the gaps and both outer margins, split
     * evenly. At density 1.5 and size 5 this is (720 - 21 - 4 * 22 - 2 * 60) / 5 = 98 px, used as
     * both item width and height.
     */
    private int getItemWidth() {
        if (-1 != mItemWidth) {
            return mItemWidth;
        }
        int defaultLineSize = getDefaultLineSize();
        mItemWidth = ((int) (480 * mDensity) - (int) (14 * mDensity)
                - (defaultLineSize - 1) * getItemPadding() - getItemLeftRightMargin()
                * 2)
                / defaultLineSize;
        return mItemWidth;
    }

    public int getCurrentLinesCount() {
        return mCurrentLinesCount;
    }

    /**
     * Called for every element on each assignObjects; this class sets the id, click listener and
     * layout params afterwards.
     */
    public abstract View generateLineItem();

    /**
     * Called at most once per hidden row, the first time it opens; its params must be
     * RelativeLayout.LayoutParams or null.
     */
    public abstract View generateHiddenItem();

    public void onInitializeTop(RelativeLayout topLayout){
    }

    public abstract void bindLineItem(T object, View item);

    /**
     * Called when a hidden row is first filled, and when a different item is clicked while its row
     * is open or reopens.
     */
    public abstract void bindHiddenItem(T object, View hiddenItem);

    /**
     * Read from the constructor, so overrides must not depend on subclass fields.
     */
    protected int getDefaultLineCount() {
        return 2;
    }

    protected int getDefaultLineSize() {
        return 5;
    }

    public View getLastClickItem() {
        return mLastClickItem;
    }

    /**
     * Holds two independent frame counters, one expanding and one collapsing, each driving one row
     * through messages it posts to itself; the flags tell the click listeners when both are done.
     */
    private final class AnimationHandler extends Handler {
        private boolean mStartVisibleOver = true;
        private int mStartVisibleValue;
        private boolean mStartGoneOver = true;
        private int mStargGoneValue;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the hidden row; its LayoutParams are changed in place and applied by the
            // requestLayout call at the end.
            RelativeLayout layout = (RelativeLayout) msg.obj;
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout
                    .getLayoutParams();
            if (MSG_START_VISIBLE == msg.what) {
                // The first message resets the counter, shows the row at height 0 and posts the
                // first frame at once.
                if (IS_FIRST == msg.arg1) {
                    mStartVisibleOver = false;
                    mStartVisibleValue = 0;
                    param.height = 0;
                    layout.setVisibility(View.VISIBLE);
                    Message.obtain(this, MSG_START_VISIBLE, NONE_FIRST, 0,
                            layout).sendToTarget();
                } else {
                    // Each frame adds mPixelsPerMove, clamps to full height and reposts after
                    // REDRAW_DELAY ms. With 123 px and 9 px steps, the 14th frame reaches 126,
                    // shown as 123, and the next message ends the run.
                    if (mStartVisibleValue < mAnimationHeight) {
                        mStartVisibleValue = mStartVisibleValue
                                + mPixelsPerMove;
                        param.height = mStartVisibleValue >= mAnimationHeight ? mAnimationHeight
                                : mStartVisibleValue;
                        sendMessageAtTime(
                                Message.obtain(this, MSG_START_VISIBLE,
                                        NONE_FIRST, 0, layout),
                                SystemClock.uptimeMillis() + REDRAW_DELAY);
                    } else {
                        param.height = mAnimationHeight;
                        mStartVisibleValue = 0;
                        mStartVisibleOver = true;
                    }
                }
            } else {
                // Collapsing mirrors expansion but always starts from full height, not from the
                // row's current height.
                if (IS_FIRST == msg.arg1) {
                    mStartGoneOver = false;
                    mStargGoneValue = mAnimationHeight;
                    param.height = mAnimationHeight;
                    Message.obtain(this, MSG_START_GONE, NONE_FIRST, 0, layout)
                            .sendToTarget();
                } else {
                    if (mStargGoneValue > 0) {
                        mStargGoneValue = mStargGoneValue - mPixelsPerMove;
                        param.height = mStargGoneValue <= 0 ? 0
                                : mStargGoneValue;
                        sendMessageAtTime(
                                Message.obtain(this, MSG_START_GONE,
                                        NONE_FIRST, 0, layout),
                                SystemClock.uptimeMillis() + REDRAW_DELAY);
                    } else {
                        // The row is set GONE only at height 0, and GONE is the state the item
                        // listener reads as closed.
                        param.height = 0;
                        layout.setVisibility(View.GONE);
                        mStargGoneValue = 0;
                        mStartGoneOver = true;
                    }
                }
            }
            requestLayout();
        }

        public boolean isAnimationOver() {
            return mStartGoneOver && mStartVisibleOver;
        }
    }

    static final class HiddenHolder {
        ImageView arrow;
        TextView line1;
        TextView line2;
        TextView right;
        TextView grow;
    }
}
