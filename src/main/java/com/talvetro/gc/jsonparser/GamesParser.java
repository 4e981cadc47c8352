/*
 * Configures CursorParser with the CursorGames wrapper, its GAMES list property and Game elements
 * for the result array.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Game.CursorGames;

/**
 * A page of games (games/more, games/recommend) as CursorGames.
 */
public class GamesParser extends CursorParser {

	public GamesParser(String dataSource) {
		super(dataSource, CursorGames.CLASS_NAME, CursorGames.GAMES, Game.CLASS_NAME);
	}
}
