/*
 * Turns a response's result array into SocialConnection objects; ListParser parses each element by
 * the class name SocialConnection registers.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.SocialConnection;

/**
 * {"result":[{SocialConnection}, ...]} as a List of SocialConnection (socialconnections).
 */
public class SocialConnectionArrayParser extends ListParser {

	public SocialConnectionArrayParser(String dataSource) {
		super(dataSource, SocialConnection.CLASS_NAME);
	}
}
