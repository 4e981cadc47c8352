/*
 * Parses a response's result object into a Session, delegating to ObjectParser with Session's
 * class name.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Session;

/**
 * {"result":{Session}} as a Session (account/session).
 */
public class SessionParser extends ObjectParser {

	public SessionParser(String dataSource) {
		super(dataSource, Session.CLASS_NAME);
	}
}
