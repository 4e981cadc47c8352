/*
 * Parses a single Product from a response's result object; ObjectParser does the work, given
 * Product's class name.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Product;

/**
 * {"result":{Product}} as a Product.
 */
public class ProductParser extends ObjectParser {

	public ProductParser(String dataSource) {
		super(dataSource, Product.CLASS_NAME);
	}
}
