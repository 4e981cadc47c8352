/*
 * Gives ListParser HighScore.CLASS_NAME, so every element of the result array becomes a HighScore.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.HighScore;

/**
 * {"result":[{HighScore}, ...]} as a List of HighScore (the ranking lists).
 */
public class HighscoresParser extends ListParser {

	public HighscoresParser(String dataSource) {
		super(dataSource, HighScore.CLASS_NAME);
	}
}
