/*
 * Gives ListParser PlayerAchievement.CLASS_NAME, so each element of the result array becomes a
 * PlayerAchievement bean.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.PlayerAchievement;

/**
 * {"result":[{PlayerAchievement}, ...]} as a List of PlayerAchievement.
 */
public class PlayerAchievementsParser extends ListParser {

	public PlayerAchievementsParser(String dataSource) {
		super(dataSource, PlayerAchievement.CLASS_NAME);
	}
}
