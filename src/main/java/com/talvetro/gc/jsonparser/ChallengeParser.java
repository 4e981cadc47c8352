/*
 * Hands Challenge.CLASS_NAME to ObjectParser, so the single result object of these calls becomes a
 * Challenge bean.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Challenge;

/**
 * {"result":{Challenge}} as a Challenge (challenges/show and the challenge actions).
 */
public class ChallengeParser extends ObjectParser {

	public ChallengeParser(String dataSource) {
		super(dataSource, Challenge.CLASS_NAME);
	}
}
