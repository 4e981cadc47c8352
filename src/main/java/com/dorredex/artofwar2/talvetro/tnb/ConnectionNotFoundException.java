/*
 * An IOException subtype with no message, so callers can catch it apart from other I/O failures.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException
{

	public ConnectionNotFoundException()
	{
	}

}
