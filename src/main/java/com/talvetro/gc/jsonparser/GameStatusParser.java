/*
 * Hands GameStatus.CLASS_NAME to ObjectParser, so the result object becomes a GameStatus.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.GameStatus;

/**
 * {"result":{GameStatus}} as a GameStatus.
 */
public class GameStatusParser extends ObjectParser {

	public GameStatusParser(String dataSource) {
		super(dataSource, GameStatus.CLASS_NAME);
	}
}
