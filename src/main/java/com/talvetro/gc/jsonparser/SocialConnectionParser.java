/*
 * Parses one SocialConnection from a result object, as the bind call returns it; ObjectParser does
 * the work by class name.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.SocialConnection;

/**
 * {"result":{SocialConnection}} as a SocialConnection (socialconnections/bind).
 */
public class SocialConnectionParser extends ObjectParser {

	public SocialConnectionParser(String dataSource) {
		super(dataSource, SocialConnection.CLASS_NAME);
	}
}
