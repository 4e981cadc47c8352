/*
 * Binds ObjectParser to Coins.CLASS_NAME, so parse returns the result object as Coins.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Coins;

/**
 * {"result":{Coins}} as Coins.
 */
public class CoinsParser extends ObjectParser {

	public CoinsParser(String dataSource) {
		super(dataSource, Coins.CLASS_NAME);
	}
}
