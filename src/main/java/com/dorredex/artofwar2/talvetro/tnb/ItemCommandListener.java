/*
 * Callback that receives a command invoked on a specific Item.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public interface ItemCommandListener {
public void commandAction(Command command, Item item);
}
