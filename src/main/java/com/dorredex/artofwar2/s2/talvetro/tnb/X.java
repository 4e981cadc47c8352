/*
 * Build flags: DEFENCE follows ANDROID_DEFENCE, and both are false.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

public interface X {
    boolean ANDROID_DEFENCE = false;
    boolean DEFENCE = false || ANDROID_DEFENCE;
}
