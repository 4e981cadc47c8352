/*
 * Passes Achievement.CLASS_NAME to ObjectParser, which builds the single result object as an
 * Achievement.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Achievement;

/**
 * {"result":{Achievement}} as an Achievement.
 */
public class AchievementParser extends ObjectParser {

	public AchievementParser(String dataSource) {
		super(dataSource, Achievement.CLASS_NAME);
	}
}
