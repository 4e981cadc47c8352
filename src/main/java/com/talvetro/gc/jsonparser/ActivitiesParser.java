/*
 * Gives ListParser Activities.CLASS_NAME, so every element of the result array becomes an
 * Activities bean.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Activities;

/**
 * {"result":[{Activities}, ...]} as a List of Activities.
 */
public class ActivitiesParser extends ListParser {

	public ActivitiesParser(String dataSource) {
		super(dataSource, Activities.CLASS_NAME);
	}
}
