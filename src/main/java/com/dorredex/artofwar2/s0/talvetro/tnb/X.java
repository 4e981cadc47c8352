/*
 * Two compile-time boolean flags, both set to false.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

public interface X {
	public static final boolean DEFENCE = false;
	public static final boolean ANDROID_DEFENCE = false;
}
