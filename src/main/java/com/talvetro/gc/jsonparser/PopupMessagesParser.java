/*
 * Gives ListParser PopupMessage.CLASS_NAME, so each element of the result array becomes a
 * PopupMessage.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.PopupMessage;

/**
 * {"result":[{PopupMessage}, ...]} as a List of PopupMessage.
 */
public class PopupMessagesParser extends ListParser {

	public PopupMessagesParser(String dataSource) {
		super(dataSource, PopupMessage.CLASS_NAME);
	}
}
