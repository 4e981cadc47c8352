/*
 * Passes Friendship.CLASS_NAME to ObjectParser, so the result object is built as a Friendship.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Friendship;

/**
 * {"result":{Friendship}} as a Friendship.
 */
public class FriendShipParser extends ObjectParser {

	public FriendShipParser(String dataSource) {
		super(dataSource, Friendship.CLASS_NAME);
	}
}
