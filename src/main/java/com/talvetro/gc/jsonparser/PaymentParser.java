/*
 * Passes Payment.CLASS_NAME to ObjectParser, so the result object becomes a Payment.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Payment;

/**
 * {"result":{Payment}} as a Payment (payments/create, payments/show).
 */
public class PaymentParser extends ObjectParser {

	public PaymentParser(String dataSource) {
		super(dataSource, Payment.CLASS_NAME);
	}
}
