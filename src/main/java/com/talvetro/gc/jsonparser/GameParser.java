/*
 * Binds ObjectParser to Game.CLASS_NAME, so parse returns the result object as a Game.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Game;

/**
 * {"result":{Game}} as a Game (games/show).
 */
public class GameParser extends ObjectParser {

	public GameParser(String dataSource) {
		super(dataSource, Game.CLASS_NAME);
	}
}
