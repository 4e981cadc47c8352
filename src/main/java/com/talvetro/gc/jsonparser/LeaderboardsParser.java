/*
 * Gives ListParser Leaderboard.CLASS_NAME, so parse returns each element of the result array as a
 * Leaderboard.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Leaderboard;

/**
 * {"result":[{Leaderboard}, ...]} as a List of Leaderboard (leaderboards).
 */
public class LeaderboardsParser extends ListParser {

	public LeaderboardsParser(String dataSource) {
		super(dataSource, Leaderboard.CLASS_NAME);
	}
}
