/*
 * Binds ObjectParser to PlayRecord.CLASS_NAME, so parse returns the result object as a PlayRecord.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.PlayRecord;

/**
 * {"result":{PlayRecord}} as a PlayRecord.
 */
public class PlayRecordParser extends ObjectParser {

	public PlayRecordParser(String dataSource) {
		super(dataSource, PlayRecord.CLASS_NAME);
	}
}
