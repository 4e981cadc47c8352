/*
 * Configures CursorParser with the FriendsOrFollowers wrapper, KEY_PLAYER_LIST as the list that
 * receives the result array, and Player as the element class.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.Player.FriendsOrFollowers;

/**
 * A page of players (players/friends, players/followers) as FriendsOrFollowers.
 */
public class FriendsParser extends CursorParser {

	public FriendsParser(String dataSource) {
		super(dataSource, FriendsOrFollowers.CLASS_NAME, FriendsOrFollowers.KEY_PLAYER_LIST, Player.CLASS_NAME);
	}
}
