/*
 * Binds ObjectParser to PlayerOptions.CLASS_NAME, so the result object of these account calls
 * becomes PlayerOptions.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.PlayerOptions;

/**
 * {"result":{PlayerOptions}} as PlayerOptions (account create and update calls).
 */
public class PlayerOptionsParser extends ObjectParser {

	public PlayerOptionsParser(String dataSource) {
		super(dataSource, PlayerOptions.CLASS_NAME);
	}
}
