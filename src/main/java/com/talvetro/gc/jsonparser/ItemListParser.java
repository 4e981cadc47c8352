/*
 * Gives ListParser Item.CLASS_NAME, so each element of the result array is built as an Item.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Item;

/**
 * {"result":[{Item}, ...]} as a List of Item (items).
 */
public class ItemListParser extends ListParser {

	public ItemListParser(String dataSource) {
		super(dataSource, Item.CLASS_NAME);
	}
}
