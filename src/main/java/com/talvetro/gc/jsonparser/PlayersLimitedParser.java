/*
 * Gives ListParser Player.CLASS_NAME, so parse returns every element of the result array as a
 * Player.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Player;

/**
 * {"result":[{Player}, ...]} as a List of Player (players/recommend, players/gurus).
 */
public class PlayersLimitedParser extends ListParser {

	public PlayersLimitedParser(String dataSource) {
		super(dataSource, Player.CLASS_NAME);
	}
}
