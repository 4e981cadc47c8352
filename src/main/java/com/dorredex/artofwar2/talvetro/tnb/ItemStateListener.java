/*
 * Callback told when an Item calls notifyStateChanged.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public interface ItemStateListener {
public void itemStateChanged(Item item);
}
