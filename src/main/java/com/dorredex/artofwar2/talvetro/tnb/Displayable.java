/*
 * Supplies the common state of everything Display can show. Size comes from the live MidletView
 * when it has one, otherwise from the display metrics arranged for the variant's orientation.
 * Commands and the listener are only stored here for subclasses to present.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import java.util.Vector;

/**
 * Base of Canvas and Screen: size, title, commands and the listener that receives them.
 */
public abstract class Displayable {

	protected String strTitle = null;
	/**
	 * Commands in the order added.
	 */
	protected Vector vCommands = new Vector();
	/**
	 * Volatile so that a listener set on one thread is seen by the thread delivering commands.
	 */
	protected volatile CommandListener commandListener = null;

	protected Displayable() {
	}

	/**
	 * The size of the MidletView once its surface is given; before that, the full screen in the
	 * orientation the variant asks for, so the game never reads 0 nor the layout of another
	 * orientation while another activity is in front.
	 */
	public int getWidth() {
		MidletView v = AppCtrl.view;
		// iWidth and iHeight stay 0 until the view has been sized.
		if (v != null && v.iWidth > 0) {
			return v.iWidth;
		}
		return screenSize(true);
	}

	public int getHeight() {
		MidletView v = AppCtrl.view;
		if (v != null && v.iHeight > 0) {
			return v.iHeight;
		}
		return screenSize(false);
	}

	private static int screenSize(boolean width) {
		DisplayMetrics dm = AppCtrl.context.getResources().getDisplayMetrics();
		// Example: metrics 480x800 with a landscape variant give width 800 and height 480; a
		// portrait variant gives 480 and 800.
		int lng = Math.max(dm.widthPixels, dm.heightPixels);
		int shrt = Math.min(dm.widthPixels, dm.heightPixels);
		boolean landscape = MidletAppConfig.SCREEN_SIZE_ORIENTATIONS[AppCtrl.iVariant] == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (width) {
			return landscape ? lng : shrt;
		}
		return landscape ? shrt : lng;
	}

	/**
	 * A command already added is kept once. The Screen shows each as a button.
	 */
	public void addCommand(Command cmd) {
		if (cmd == null) {
			throw new NullPointerException();
		}
		// Duplicates are detected with equals, via Vector.contains.
		if (!vCommands.contains(cmd)) {
			vCommands.addElement(cmd);
		}
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public void setTitle(String s) {
		strTitle = s;
	}
}
