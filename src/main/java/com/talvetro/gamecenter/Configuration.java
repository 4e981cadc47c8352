/*
 * Holds app-wide constants and a screen scale factor that is computed on first use and then cached
 * in static fields.
 */
package com.talvetro.gamecenter;

import android.content.Context;

public class Configuration {

	public static final String TAG = "DGC";
	public static final String TAG_THREAD = "DGCThread";
	
	public static final boolean DEBUG_VERSION = false;
	
	private static boolean sDensityResolved = false;
	
	private static float sDensity = -1;
	
	/**
	 * Returns the display density divided by 1.5, so a density of 3.0 gives 2.0. The value is
	 * computed once, and later calls ignore the context they are given.
	 */
	public static float getDensity(Context context){
		if(!sDensityResolved){
			float w = context.getResources().getDisplayMetrics().density;
			sDensity = w / 1.5f;
			sDensityResolved = true;
		}
		return sDensity;
	}
	
	public static void trackThread(String tag){
	}

}
