/*
 * Binds ObjectParser to Item.CLASS_NAME, so parse returns the result object as an Item.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Item;

/**
 * {"result":{Item}} as an Item (items/show, items/consume).
 */
public class ItemParser extends ObjectParser {

	public ItemParser(String dataSource) {
		super(dataSource, Item.CLASS_NAME);
	}
}
