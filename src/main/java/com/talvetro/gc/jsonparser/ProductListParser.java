/*
 * Parses a response's result array into Product objects; ListParser does the work, chosen by
 * Product's class name.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Product;

/**
 * {"result":[{Product}, ...]} as a List of Product.
 */
public class ProductListParser extends ListParser {

	public ProductListParser(String dataSource) {
		super(dataSource, Product.CLASS_NAME);
	}
}
