/*
 * Gives ListParser Achievement.CLASS_NAME, so parse returns each element of the result array as an
 * Achievement.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Achievement;

/**
 * {"result":[{Achievement}, ...]} as a List of Achievement (achievements).
 */
public class AchievementsParser extends ListParser {

	public AchievementsParser(String dataSource) {
		super(dataSource, Achievement.CLASS_NAME);
	}
}
