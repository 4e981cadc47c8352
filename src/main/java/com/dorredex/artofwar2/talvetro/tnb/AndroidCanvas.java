/*
 * AndroidCanvas adds extra key codes and a device-type check to Canvas. It lets subclasses install
 * a key remapping table that lives in the static MidletView.keyRemap, so every canvas shares one
 * table.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.os.Build;

public abstract class AndroidCanvas extends Canvas {
	
	public static final int KEY_LEFT_SOFT = -6;
	public static final int KEY_RIGHT_SOFT = -7;
	public static final int KEY_BACK = 1048560;
	public static final int KEY_MENU = 1048561;
	public static final int KEY_A = 1048562;
	public static final int KEY_B = 1048563;
	public static final int KEY_X = 1048564;
	public static final int KEY_Y = 1048565;
	
	public static final int DEVICE_TYPE_COMMON = 0;
	public static final int DEVICE_TYPE_ODROID = 1;

	protected void setKeyMap(int[][] keys) {
		// Only the first row is checked for exactly two entries, and a null or empty table is
		// accepted as is.
		if (keys != null && keys.length > 0 && keys[0].length != 2) {
			throw new IllegalArgumentException();
		}
		MidletView.keyRemap = keys;
	}
	
	protected int[][] getKeyMap() {
		return MidletView.keyRemap;
	}
	
	public static int getDeviceType() {
		// Only the exact model string ODROID1 maps to DEVICE_TYPE_ODROID.
		if ("ODROID1".equals(Build.MODEL)) {
			return DEVICE_TYPE_ODROID;
		}
		return DEVICE_TYPE_COMMON;
	}
	
}
