/*
 * Builds a ServerError from an error response body; ObjectParser does the parsing, selected by
 * ServerError's class name.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.ServerError;

/**
 * The body of a 4xx response, {"result":{"error":"..."}}, as a ServerError.
 */
public class ServerErrorParser extends ObjectParser {

	public ServerErrorParser(String dataSource) {
		super(dataSource, ServerError.CLASS_NAME);
	}
}
