/*
 * A minimal connection type whose only operation, close, may throw IOException.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import java.io.IOException;

public interface Connection
{
	void close() throws IOException;
}
