/*
 * Reads the result array from the body and passes it, together with the element class name, to
 * AbstractParser.parseArray. getClassName returns that same name for nested lookups, so subclasses
 * only pick the class.
 */
package com.talvetro.gc.jsonparser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response {"result":[{...}, ...]} into a List of beans of the class named in the
 * constructor. A body without a "result" array throws JSONException.
 */
abstract class ListParser extends AbstractParser {

	private final String className;

	ListParser(String dataSource, String className) {
		super(dataSource);
		this.className = className;
	}

	@Override
	protected String getClassName() {
		return className;
	}

	@Override
	public Object parse() throws IOException, JSONException {
		return parseArray(className, new JSONObject(dataSource).getJSONArray(RESULT));
	}
}
