/*
 * Passes HighScore.CLASS_NAME to ObjectParser, so the single result object of these calls is built
 * as a HighScore.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.HighScore;

/**
 * {"result":{HighScore}} as a HighScore (highscores/show, highscores/create).
 */
public class HighscoreParser extends ObjectParser {

	public HighscoreParser(String dataSource) {
		super(dataSource, HighScore.CLASS_NAME);
	}
}
