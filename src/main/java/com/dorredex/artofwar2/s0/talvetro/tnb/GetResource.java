/*
 * Gives the package one place to open resources, passing each lookup to AppCtrl, and runs a
 * Porting setup call behind a constant Android flag.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.InputStream;

public final class GetResource
{
	public static final boolean PLATFORM_ANDROID = true;
	
	private static final byte[][] params = 
	{ { 83, 85, 67, 75 }, { 75, 67, 85, 83 }, { 65, 68, 95 } };

	private static int xorKey = 0xFC;

	public final static void androidDefence()
	{
		if( PLATFORM_ANDROID )
		{
			try
			{
    			// Any exception from this setup call is swallowed, so the caller continues even if
    			// it fails.
    			Porting.strman_init( "/sn8p", true, "SO" );
			}
			catch( Exception ex )
			{}
		}
		return;
	}	
	
	public final static InputStream getResourceAsStream( String str, MIDlet midlet )
	{
		return AppCtrl.getResourceAsStream( str );
	}
}
