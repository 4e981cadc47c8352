/*
 * Delegates resource loading by name to AppCtrl and runs a single Porting.strman_init call on
 * "/translate".
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.InputStream;

public final class GetResource {
    public static final boolean PLATFORM_ANDROID = true;
    private static int xorKey = 252;
    private static final byte[][] params = {{83, 85, 67, 75}, {75, 67, 85, 83}, {65, 68, 95}};

    /**
     * Any exception from the init call is caught and discarded, so callers never see it fail.
     */
    public static final void androidDefence() {
        try {
            	Porting.strman_init("/translate", PLATFORM_ANDROID, "SO") ;
        } catch (Exception err) {
        }
    }

    public static final InputStream getResourceAsStream(String name, MIDlet midlet) {
        return AppCtrl.getResourceAsStream(name);
    }
}
