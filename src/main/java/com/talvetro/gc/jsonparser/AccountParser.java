/*
 * Binds ObjectParser to Account.CLASS_NAME, so parse returns the result object built as an
 * Account.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.Account;

/**
 * {"result":{Account}} as an Account (account/verify_credentials).
 */
public class AccountParser extends ObjectParser {

	public AccountParser(String dataSource) {
		super(dataSource, Account.CLASS_NAME);
	}
}
