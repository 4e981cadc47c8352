/*
 * Configures ListParser with ChallengeMode.CLASS_NAME, so each element of the result array is
 * built as a ChallengeMode bean.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.ChallengeMode;

/**
 * {"result":[{ChallengeMode}, ...]} as a List of ChallengeMode (challengemodes).
 */
public class ChallengeModeListParser extends ListParser {

	public ChallengeModeListParser(String dataSource) {
		super(dataSource, ChallengeMode.CLASS_NAME);
	}
}
