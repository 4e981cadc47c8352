/*
 * A sliding drawer layout that stacks a fixed-height handle and a content view, and opens or
 * closes the content either on request or when the user drags the handle. Touches reach
 * interceptTouchEvent through touchHandleListener. A valid press starts tracking, moves update the
 * drag offset through updateExpandedViewPos, and a release hands a signed speed to performFling.
 * dispatchDraw shifts the canvas by mTrackX/mTrackY while tracking or flying, and the posted
 * startAnimation runnable turns that offset into a TranslateAnimation. mState steps from READY
 * through ABOUT_TO_ANIMATE or TRACKING/FLYING to ANIMATING and back to READY, and postProcess then
 * swaps the handle background and notifies the listener.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class Panel2 extends LinearLayout
{
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	
	private OnPanelListener panelListener;
	
	/**
	 * True when the current or last move is a close. postProcess, the animation listener and touch
	 * handling all read it, so it also records which way the panel last settled.
	 */
	private boolean mIsShrinking = true;
	
	/**
	 * Ignores touches while an animation runs. Otherwise it passes them to the drag logic and
	 * consumes them, even though interceptTouchEvent itself returns false.
	 */
	View.OnTouchListener touchHandleListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(mState == State.ANIMATING)
				return false;
			interceptTouchEvent(event);
		    return true;
		}
	};
	
	/**
	 * Posted rather than run directly, so it sees content sizes from the latest layout. It
	 * computes a start and end offset along the panel's axis, then either settles at once or
	 * starts a TranslateAnimation.
	 */
	Runnable startAnimation = new Runnable()
    {
		public void run()
        {
            int fromX = 0;
            int toX = 0;
            int fromY = 0;
            int toY = 0;
            int duration;
            if(mState == State.FLYING)
            {
            	// When flung, the direction comes from the speed's sign. For TOP or LEFT, a
            	// positive (downward or rightward) speed gives false, so the panel opens; for the
            	// other positions a positive speed closes it.
            	mIsShrinking = ((Panel2.this.mPosition == 0 || Panel2.this.mPosition == 2) ^ (mVelocity > 0));
            }
            if(mOrientation == VERTICAL)
            {
                int height = mContentHeight;
                // For a top panel the hidden offset is negative: a content height of 300 gives
                // -300, which moves the content up out of view.
                if(mPosition == 0)
                    height = -height;
                if(!mIsShrinking)
                {
                    fromY = height;
                    toY = 0;
                } else
                {
                    fromY = 0;
                    toY = height;
                }
                if(mState == State.TRACKING)
                {
                    // finish towards whichever end is closer to the current drag position
                    if(Math.abs(mTrackY - fromY) < Math.abs(mTrackY - toY))
                    {
                        // Example: closing a top panel of height 300 runs from 0 to -300. A drag
                        // at -50 is 50 from the start and 250 from the end, so the move flips to
                        // an opening that ends at 0 and starts from -50.
                        mIsShrinking = !mIsShrinking;
                        toY = fromY;
                    }
                    fromY = (int)mTrackY;
                } else
                if(mState == State.FLYING)
                    fromY = (int)mTrackY;
                if(mState == State.FLYING && mLinearFlying)
                {
                    // Linear flings last for distance divided by speed (px/s), converted to
                    // milliseconds, with a 20 ms floor.
                    duration = Math.max((int)(Math.abs((toY - fromY) / mVelocity) * 1000F), 20);
                } else
                {
                    // Otherwise the time scales with the fraction of the content still to travel:
                    // 300 px on a 300 px panel takes 500 ms, and 50 px takes 83 ms.
                    duration = (mDuration * Math.abs(toY - fromY)) / mContentHeight;
                }
            } else
            {
                int width = mContentWidth;
                if(mPosition == 2)
                    width = -width;
                if(!mIsShrinking)
                {
                    fromX = width;
                    toX = 0;
                } else
                {
                    fromX = 0;
                    toX = width;
                }
                if(mState == State.TRACKING)
                {
                    // finish towards whichever end is closer to the current drag position
                    if(Math.abs(mTrackX - fromX) < Math.abs(mTrackX - toX))
                    {
                        mIsShrinking = !mIsShrinking;
                        toX = fromX;
                    }
                    fromX = (int)mTrackX;
                } else
                if(mState == State.FLYING)
                    fromX = (int)mTrackX;
                if(mState == State.FLYING && mLinearFlying)
                {
                    duration = Math.max((int)(Math.abs((toX - fromX) / mVelocity) * 1000F), 20);
                } else
                {
                    duration = (mDuration * Math.abs(toX - fromX)) / mContentWidth;
                }
            }
            // The offset now lives in the animation's start value, so the drag offset is cleared
            // to keep dispatchDraw from applying it a second time.
            mTrackX = mTrackY = 0.0F;
            // With nothing to travel, the panel settles at once, using the same steps as the
            // animation's end.
            if(duration == 0)
            {
                mState = State.READY;
                if(mIsShrinking)
                    mContent.setVisibility(View.GONE);
                postProcess();
            } else
            {
                TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
                anim.setDuration(duration);
                anim.setAnimationListener(animationListener);
                // Linear flinging overrides any interpolator given through setInterpolator.
                if(mState == State.FLYING && mLinearFlying)
                    anim.setInterpolator(new LinearInterpolator());
                else
                if(mInterpolator != null)
                    anim.setInterpolator(mInterpolator);
                startAnimation(anim);
            }
        }
    };
    /**
     * onAnimationStart marks ANIMATING, which makes the handle ignore touches. On end the panel
     * returns to READY, and a closing hides the content so the layout gives its space back.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
            mState = State.ANIMATING;
        }

        public void onAnimationEnd(Animation animation)
        {
            mState = State.READY;
            if(mIsShrinking)
                mContent.setVisibility(View.GONE);
            postProcess();
        }

        public void onAnimationRepeat(Animation animation)
        {
        }
    };
	
	private Drawable mClosedHandle;
	private Drawable mOpenedHandle;
	
	private int mHandleId;
	private View mContent;
	private ViewGroup mHandle;
	private int mTitleHeight;
	
	private int mDuration = 500;
	private int mPosition = TOP;
	private boolean mLinearFlying;
	private float mWeight = 0;
	/**
	 * Screen-location buffer filled by getLocationOnScreen; index 1 holds the handle's top y.
	 */
	int[] mAbsPos = new int[2];
	private float mVelocity;
	
	final Display mDisplay;
	VelocityTracker mVelocityTracker;
	/**
	 * Offset from the pressed y to the handle's reference y. Keeping it lets later moves follow
	 * the finger without a jump.
	 */
	int mViewDelta;
	int mEdgeBorder;
	boolean mTracking;
	boolean mAnimatingReveal = false;
	private int mContentHeight;
    private int mContentWidth;
    private int mOrientation;
    private float mTrackX;
    private float mTrackY;
    private State mState;
    private Interpolator mInterpolator;
    /**
     * Special inputs for updateExpandedViewPos: the leave-alone value yields a progress of 0, and
     * the full-open value yields the title height before clamping.
     */
    static final int EXPANDED_LEAVE_ALONE = -10000;
    static final int EXPANDED_FULL_OPEN = -10001;

	private enum State
    {
        ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING;
    }
	
	/**
	 * The handle gets a fixed 60 dp height and the content takes the remaining weight; both handle
	 * backgrounds use the same drawable. onFinishInflate is called directly here to reorder the
	 * children and start the panel closed.
	 */
	public Panel2(Context context, ViewGroup handleView, 
			View contentView, float density, Drawable handleBg, int titleHeight)
	{
		super(context);
		this.mClosedHandle = handleBg;
		this.mOpenedHandle = handleBg;
		
		mHandle = handleView;
		mContent = contentView;
		mTitleHeight = titleHeight;
		
		mDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
		int panelH = (int) (60 * density);
		LayoutParams p1 = new LayoutParams(LayoutParams.FILL_PARENT, panelH, 0);
		addView(mHandle, p1);
		LayoutParams p2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		// Top padding is half the title height in dp. The division is done on ints first, so a
		// titleHeight of 45 gives 22 before scaling.
		mContent.setPadding(0, (int) (mTitleHeight/2 * density), 0, 0);
		p2.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mContent, p2);
		mOrientation = (mPosition == TOP || mPosition == BOTTOM) ? VERTICAL : HORIZONTAL;
		this.setOrientation(mOrientation);
		mState = State.READY;
		onFinishInflate();
		setBaselineAligned(false);
	}
	
	public View getContent()
    {
        return this.mContent;
    }
	
	public View getHandle()
	{
		return this.mHandle;
	}
	
	/**
	 * Clamps value into [min, max]; for example, 50 in the range [-800, 0] gives 0.
	 */
	private float ensureRange(float value, int min, int max)
	{
		return Math.min(Math.max(value, min), max);
	}
	
	/**
	 * Runs after each settle, animated or not, so the handle background and the listener callback
	 * match mIsShrinking.
	 */
	private void postProcess()
    {
        if(mIsShrinking && mClosedHandle != null)
            mHandle.setBackgroundDrawable(mClosedHandle);
        else
        if(!mIsShrinking && mOpenedHandle != null)
            mHandle.setBackgroundDrawable(mOpenedHandle);
        if(panelListener != null)
        {
            if(mIsShrinking)
            	panelListener.onPanelClosed(this);
            else
            	panelListener.onPanelOpened(this);
        }
    }
	
	/**
	 * Based on visibility, so it reports open as soon as an opening starts, and keeps reporting
	 * open until a closing finishes.
	 */
	public boolean isOpen()
    {
        return mContent.getVisibility() == View.VISIBLE;
    }
	
	/**
	 * Acts only when idle and when the requested state differs. Returns true when a change was
	 * started or applied, and false otherwise.
	 */
	public boolean setOpen(boolean isOpen, boolean isAnimated)
    {
        if(mState == State.READY && isOpen() ^ isOpen)
        {
            mIsShrinking = !isOpen;
            if(isAnimated)
            {
                mState = State.ABOUT_TO_ANIMATE;
                // Opening content is shown first so it is laid out before the posted runnable
                // reads its size. Meanwhile dispatchDraw keeps it shifted out of view.
                if(!mIsShrinking)
                    mContent.setVisibility(View.VISIBLE);
                post(startAnimation);
            } else
            {
                mContent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                postProcess();
            }
            return true;
        } else
        {
            return false;
        }
    }
	
	public void setOnPanelListener(OnPanelListener onPanelListener)
    {
        panelListener = onPanelListener;
    }
	
	public void setInterpolator(Interpolator i)
    {
        mInterpolator = i;
    }
	
	
	/**
	 * While an opening waits to start, children are drawn offset by the full content size toward
	 * the hidden side, so the content does not flash in its open place.
	 */
	protected void dispatchDraw(Canvas canvas)
    {
        if(mState == State.ABOUT_TO_ANIMATE && !mIsShrinking)
        {
            int dx = (mOrientation == VERTICAL) ? mContentHeight : mContentWidth;
            if(mPosition == LEFT || mPosition == TOP)
                dx = -dx;
            if(mOrientation == VERTICAL)
                canvas.translate(0, dx);
            else
                canvas.translate(dx, 0);
        }
        if(mState == State.TRACKING || mState == State.FLYING)
        {
            canvas.translate(mTrackX, mTrackY);
        }
        super.dispatchDraw(canvas);
    }
	
	/**
	 * Caches the content size after each layout; startAnimation and dispatchDraw use it as the
	 * travel distance.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        mContentWidth = mContent.getWidth();
        mContentHeight = mContent.getHeight();
    }
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(mWeight > 0 && mContent.getVisibility() == View.VISIBLE)
        {
            View parent = (View)getParent();
            if(parent != null)
                if(mOrientation == LinearLayout.VERTICAL)
                    heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec((int)(mWeight * (float)parent.getHeight()), 0x40000000);
                else
                    widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec((int)(mWeight * (float)parent.getWidth()), 0x40000000);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	/**
	 * Only the signed speed in high is used. Because the runnable is posted, tracking stops and
	 * the tracker is recycled before it runs, with state FLYING and the last mTrackX/mTrackY kept
	 * as the start point.
	 */
	void performFling(int velocity, float high, boolean dragging)
    {
        mAnimatingReveal = false;
        mState = State.FLYING;
        mVelocity = high;
        post(startAnimation);
        stopTracking();
    }
	
	/**
	 * Starts a velocity tracker. An opening shows the content and places it at the title height; a
	 * closing places it at the handle's reference y, which is mViewDelta plus the touch y.
	 */
	void prepareTracking(int position, boolean opening)
    {
        mTracking = true;
        mVelocityTracker = VelocityTracker.obtain();
        if(opening)
        {
            mContent.setVisibility(View.VISIBLE);
            updateExpandedViewPos(mTitleHeight);
        } else
        {
            updateExpandedViewPos(mViewDelta + position);
        }
    }
	
	/**
	 * Works in raw screen coordinates throughout. It always returns false; whether the touch is
	 * consumed is decided by touchHandleListener.
	 */
	boolean interceptTouchEvent(MotionEvent event)
    {
        int stopShowingHandlePos = 0;
        int iconBottom = mTitleHeight;
        int iconTop = iconBottom * 2;
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int touchY = (int)event.getRawY();
            int touchX = (int)event.getRawX();
            if(mIsShrinking)
            {
                stopShowingHandlePos = iconBottom;
            } else
            {
                mHandle.getLocationOnScreen(mAbsPos);
                stopShowingHandlePos = mAbsPos[1];
            }
            mViewDelta = stopShowingHandlePos - touchY;
            // A press starts tracking only when the panel is closed and the press is above twice
            // the title height, or the panel is open and the press is below the content's height,
            // and the press is not within mEdgeBorder of the left or right screen edge.
            if((!mIsShrinking || touchY < iconTop) && (mIsShrinking || touchY > mContent.getHeight()))
            {
                if(touchX >= mEdgeBorder && touchX < mDisplay.getWidth() - mEdgeBorder)
                {
                    prepareTracking(touchY, mIsShrinking);
                    mVelocityTracker.addMovement(event);
                }
            }
        } else
        if(mTracking)
        {
            mVelocityTracker.addMovement(event);
            int position = event.getAction();
            int rawY = iconBottom + mHandle.getHeight();
            if(position == MotionEvent.ACTION_MOVE)
            {
                int cachePos = (int)event.getRawY();
                // A move is applied unless a reveal is flagged and the finger is still above the
                // handle's lower edge (title height plus handle height).
                if(!mAnimatingReveal || cachePos >= rawY)
                {
                    mAnimatingReveal = false;
                    updateExpandedViewPos(cachePos + mViewDelta);
                }
            } else
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
            	// Velocity is measured per second. Horizontal speed is made positive and capped at
            	// 150, then combined with the vertical speed and given the vertical sign. Example:
            	// y -400 and x 300 cap to x 150, giving a magnitude of about 427 and a result of
            	// about -427, which is a closing fling for a top panel.
            	mVelocityTracker.computeCurrentVelocity(1000);
                float yVelocity = mVelocityTracker.getYVelocity();
                boolean negative = false;
                if(yVelocity < 0)
                    negative = true;
                float xVelocity = mVelocityTracker.getXVelocity();
                if(xVelocity < 0)
                    xVelocity = -xVelocity;
                if(xVelocity > 150F)
                    xVelocity = 150F;
                float velocity = (float)Math.hypot(yVelocity, xVelocity);
                if(negative)
                    velocity = -velocity;
                performFling((int)event.getRawY(), velocity, false);
            }
        }
        return false;
    }
	
	/**
	 * Turns a screen y into the vertical drag offset and switches to TRACKING. progress = min(y,
	 * screen height) - (screen height - title height - bottom padding); for example, screen 800,
	 * title 50, padding 0 and y 300 give -450. Only a vertical TOP panel uses it, clamped to
	 * [-screen height, 0]; other positions get 0.
	 */
	void updateExpandedViewPos(int stopShowingHandlePos)
    {
        int iconBottom = this.mTitleHeight;
        int screenHeight = this.mDisplay.getHeight();

        int progress = stopShowingHandlePos == EXPANDED_FULL_OPEN ? iconBottom
                : stopShowingHandlePos != EXPANDED_LEAVE_ALONE ? Math.min(stopShowingHandlePos, screenHeight) - (screenHeight - iconBottom - getPaddingBottom()) : 0;
        this.mState = Panel2.State.TRACKING;
        float dy = (this.mOrientation == VERTICAL && mPosition == TOP) ? ensureRange(progress, -screenHeight, 0) : 0;
        // Redraws only when the offset actually changed.
        if ((0 != this.mTrackX) || (dy != this.mTrackY))
        {
            this.mTrackX = 0;
            this.mTrackY = dy;
            invalidate();
        }
    }
	
	/**
	 * For TOP or LEFT, the content is placed before the handle so the handle sits at the inner
	 * edge. The panel then starts closed, with the content hidden and clickable so taps on it are
	 * not passed to views behind it.
	 */
	protected void onFinishInflate()
    {
        super.onFinishInflate();
        if(mHandle == null)
        {
            String handleName = getResources().getResourceEntryName(mHandleId);
            throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id." + handleName + "'");
        }
        if(mContent == null)
        {
            String contentName = getResources().getResourceEntryName(mHandleId);
            throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id." + contentName + "'");
        }
        removeView(mHandle);
        removeView(mContent);
        if(mPosition == TOP || mPosition == LEFT)
        {
            addView(mContent);
            addView(mHandle);
        } else
        {
            addView(mHandle);
            addView(mContent);
        }
        if(mClosedHandle != null)
            mHandle.setBackgroundDrawable(mClosedHandle);
        mContent.setClickable(true);
        mContent.setVisibility(View.GONE);
        if(mWeight > 0)
        {
            android.view.ViewGroup.LayoutParams p = mContent.getLayoutParams();
            if(mOrientation == LinearLayout.VERTICAL)
                p.height = -1;
            else
                p.width = -1;
            mContent.setLayoutParams(p);
        }
    }
	
	/**
	 * Must follow prepareTracking, because it recycles the tracker and clears the field.
	 */
	void stopTracking()
    {
        mTracking = false;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
	
	/**
	 * Called from postProcess after each settle.
	 */
	public interface OnPanelListener
	{
        void onPanelOpened(Panel2 panel);
        void onPanelClosed(Panel2 panel);
    }
}
