/*
 * Configures CursorParser with the PlayRecords wrapper, its PLAY_RECORDS list property and
 * PlayRecord as the element class of the result array.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.resource.PlayRecord.PlayRecords;

/**
 * A page of a player's play records (playrecords/player_played) as PlayRecords.
 */
public class PlayRecordsParser extends CursorParser {

	public PlayRecordsParser(String dataSource) {
		super(dataSource, PlayRecords.CLASS_NAME, PlayRecords.PLAY_RECORDS, PlayRecord.CLASS_NAME);
	}
}
