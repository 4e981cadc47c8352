/*
 * Unwraps the result object from the body and hands it to AbstractParser.parseObject, which asks
 * getClassName for the bean class. Subclasses fix that class name in their constructor.
 */
package com.talvetro.gc.jsonparser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response {"result":{...}} into one bean of the class named in the constructor. A body
 * without a "result" object throws JSONException.
 */
abstract class ObjectParser extends AbstractParser {

	private final String className;

	ObjectParser(String dataSource, String className) {
		super(dataSource);
		this.className = className;
	}

	@Override
	protected String getClassName() {
		return className;
	}

	@Override
	public Object parse() throws IOException, JSONException {
		return parseObject(new JSONObject(dataSource).getJSONObject(RESULT));
	}
}
