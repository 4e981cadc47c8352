/*
 * Connection type that opens either a raw or a data output stream; both calls may throw
 * IOException.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection
{
	public abstract OutputStream openOutputStream() throws IOException;

	public abstract DataOutputStream openDataOutputStream() throws IOException;
}
