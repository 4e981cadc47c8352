/*
 * Passes Leaderboard.CLASS_NAME to ObjectParser, so the result object is built as a Leaderboard.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Leaderboard;

/**
 * {"result":{Leaderboard}} as a Leaderboard (leaderboards/show).
 */
public class LeaderboardParser extends ObjectParser {

	public LeaderboardParser(String dataSource) {
		super(dataSource, Leaderboard.CLASS_NAME);
	}
}
