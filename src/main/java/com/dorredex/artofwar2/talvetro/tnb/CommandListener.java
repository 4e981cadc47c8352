/*
 * A handler implements this interface to receive a Command together with the Displayable it was
 * invoked on.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public interface CommandListener {

	public void commandAction(Command cmd, Displayable displayable);
}
