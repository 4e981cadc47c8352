/*
 * Checks that deleting a store while RecordStore.context is null, as in a process that has opened
 * no store yet, still empties it. The reopened store must hold no records and give the next record
 * the number 1.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	/**
	 * A game that saves a map deletes its store first, so that the map is record 1; in a new
	 * process no store has been opened before that delete.
	 */
	@Test
	public void deleteBeforeAnyOpenEmptiesTheStore() throws Exception {
		AppCtrl.context = RuntimeEnvironment.getApplication();
		RecordStore rs = RecordStore.openRecordStore("map1", true);
		rs.addRecord(new byte[] {1}, 0, 1);
		rs.closeRecordStore();

		// Cleared only after the first store is closed, so the delete alone runs without it.
		RecordStore.context = null;
		RecordStore.deleteRecordStore("map1");

		rs = RecordStore.openRecordStore("map1", true);
		assertEquals(0, rs.getNumRecords());
		assertEquals(1, rs.addRecord(new byte[] {2}, 0, 1));
	}
}
