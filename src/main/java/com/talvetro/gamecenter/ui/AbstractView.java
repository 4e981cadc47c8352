/*
 * Base class for the dashboard's screens: it keeps the Profile that hosts them and the root each
 * screen is built into, and supplies a default root and a TextView helper. Subclasses must
 * implement enrichContent. They may override returnParent to use another root type, and
 * onFinishInit for work done after the screen shows.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gc.DGCInternal;

/**
 * A screen of the dashboard. Profile builds it the first time it is brought to the front: the root
 * from returnParent, filled by enrichContent, then onFinishInit once it shows, where a view starts
 * loading its data. It stays built while it is on the dashboard's view stack.
 */
public abstract class AbstractView {

	protected Profile mProfile;

	/** Set by Profile when it builds the view. */
	ViewGroup mRoot;

	public AbstractView(Profile profile) {
		mProfile = profile;
	}

	public abstract void enrichContent(ViewGroup root);

	/**
	 * Uses the Profile itself as the Context, so the root is a RelativeLayout unless a subclass
	 * returns another group.
	 */
	protected ViewGroup returnParent(Profile profile) {
		return new RelativeLayout(profile);
	}

	protected void onFinishInit() {
	}

	/** Pushes this view on the dashboard's view stack and shows it. */
	public void bringSelfToFront() {
		mProfile.getViewStrategy().bringToFront(this);
	}

	public static TextView generateTextView(Context context, int id, CharSequence text, float textSize, int gravity,
			int bg, View.OnClickListener listener) {
		TextView textView = new TextView(context);
		// Non-positive id, text size, gravity or background leave the view's default; callers pass
		// -1 to skip one.
		if (id > 0) {
			textView.setId(id);
		}
		if (text != null && text.length() > 0) {
			textView.setText(text);
		}
		if (textSize > 0) {
			textView.setTextSize(textSize);
		}
		if (gravity > 0) {
			textView.setGravity(gravity);
		}
		if (bg > 0) {
			textView.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(bg));
		}
		if (null != listener) {
			textView.setOnClickListener(listener);
		}
		// The color is set every time and after everything else, so a caller that wants another
		// color sets it after this returns, as AchievementsView does.
		textView.setTextColor(0xFF404040);
		return textView;
	}
}
