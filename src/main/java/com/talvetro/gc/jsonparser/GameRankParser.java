/*
 * Hands GameRank.CLASS_NAME to ObjectParser, so the result object becomes a GameRank.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.GameRank;

/**
 * {"result":{GameRank}} as a GameRank.
 */
public class GameRankParser extends ObjectParser {

	public GameRankParser(String dataSource) {
		super(dataSource, GameRank.CLASS_NAME);
	}
}
