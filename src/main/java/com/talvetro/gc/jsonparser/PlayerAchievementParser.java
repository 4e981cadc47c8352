/*
 * Passes PlayerAchievement.CLASS_NAME to ObjectParser, so the single result object of these calls
 * is built as a PlayerAchievement.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.PlayerAchievement;

/**
 * {"result":{PlayerAchievement}} as a PlayerAchievement (playerachievements/show, update).
 */
public class PlayerAchievementParser extends ObjectParser {

	public PlayerAchievementParser(String dataSource) {
		super(dataSource, PlayerAchievement.CLASS_NAME);
	}
}
