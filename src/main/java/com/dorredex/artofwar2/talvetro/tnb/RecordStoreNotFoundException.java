/*
 * Checked exception declared by RecordStore.openRecordStore; carries no extra data.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public class RecordStoreNotFoundException extends Exception {
}
