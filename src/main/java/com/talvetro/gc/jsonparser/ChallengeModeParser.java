/*
 * Binds ObjectParser to ChallengeMode.CLASS_NAME, so parse returns the result object as a
 * ChallengeMode.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.ChallengeMode;

/**
 * {"result":{ChallengeMode}} as a ChallengeMode.
 */
public class ChallengeModeParser extends ObjectParser {

	public ChallengeModeParser(String dataSource) {
		super(dataSource, ChallengeMode.CLASS_NAME);
	}
}
