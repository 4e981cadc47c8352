/*
 * Parses the result object into UpdateInfo, with ObjectParser doing the work by class name.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.UpdateInfo;

/**
 * {"result":{UpdateInfo}} as UpdateInfo.
 */
public class UpdateInfoParser extends ObjectParser {

	public UpdateInfoParser(String dataSource) {
		super(dataSource, UpdateInfo.CLASS_NAME);
	}
}
