/*
 * Routes resource loading to AppCtrl.getResourceAsStream, ignoring the midlet argument, and wraps
 * a Porting.strman_init call.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.InputStream;

public final class GetResource {
	private static final byte[][] params = {{ 'S',  'U',  'C',  'K' }
	, {'K'  ,'C'  ,'U'  ,'S'}
	, {'A'  ,'D'  ,'_'}
	};
	public static final boolean PLATFORM_ANDROID = true;
	public static final InputStream getResourceAsStream(final String name, final MIDlet midlet) {
		return AppCtrl.getResourceAsStream(name);
	}
	private static int xorp = 0xfc;
	/**
	 * Any exception from Porting.strman_init is caught and dropped, so callers never see it.
	 */
	public static final void androidDefence() {
		try {
			Porting.strman_init("/sn8p", PLATFORM_ANDROID, "SO");
		} catch(final Exception ex) {
			;
		}
	}
}
