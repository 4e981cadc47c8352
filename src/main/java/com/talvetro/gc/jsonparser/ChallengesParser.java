/*
 * Configures CursorParser with the Challenges wrapper, its CHALLENGES list property and Challenge
 * elements, so the result array fills that list.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Challenge.Challenges;

/**
 * A page of challenges (challenges/game_pendings) as Challenges.
 */
public class ChallengesParser extends CursorParser {

	public ChallengesParser(String dataSource) {
		super(dataSource, Challenges.CLASS_NAME, Challenges.CHALLENGES, Challenge.CLASS_NAME);
	}
}
