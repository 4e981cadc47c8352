/*
 * Passes Player.CLASS_NAME to ObjectParser, so the result object is built as a Player.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Player;

/**
 * {"result":{Player}} as a Player (players/show, random, search).
 */
public class PlayerParser extends ObjectParser {

	public PlayerParser(String dataSource) {
		super(dataSource, Player.CLASS_NAME);
	}
}
