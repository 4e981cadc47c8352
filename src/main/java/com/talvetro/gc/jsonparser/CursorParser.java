/*
 * Maps a paged response onto a wrapper bean through AbstractParser. parse resets the root flag and
 * passes the whole body to parseObject. getClassName switches from the wrapper class to the
 * element class after its first call, and getProperty redirects the result key to the wrapper's
 * list property. Subclasses only supply the three names.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a page {"result":[{...}, ...], "next_cursor":n, "prev_cursor":m} into a wrapper bean: the
 * keys beside "result" fill the wrapper's own properties, and the "result" array fills its list
 * property, with elements of the element class.
 */
abstract class CursorParser extends AbstractParser {

	private final String wrapperClassName;
	private final String listKey;
	private final String elementClassName;
	/**
	 * AbstractParser asks getClassName() once for the root and again for each array inside it, so
	 * the first call of a parse names the wrapper and later ones the element.
	 */
	private boolean rootNamed;

	CursorParser(String dataSource, String wrapperClassName, String listKey, String elementClassName) {
		super(dataSource);
		this.wrapperClassName = wrapperClassName;
		this.listKey = listKey;
		this.elementClassName = elementClassName;
	}

	@Override
	protected String getClassName() {
		if (!rootNamed) {
			rootNamed = true;
			return wrapperClassName;
		}
		return elementClassName;
	}

	@Override
	protected AbstractProperty getProperty(String key, PropertyClass klass) {
		// Example: for FriendsParser the result array is looked up as the KEY_PLAYER_LIST
		// property, while next_cursor and prev_cursor are looked up under their own names.
		return klass.properties.get(RESULT.equals(key) ? listKey : key);
	}

	@Override
	public Object parse() throws IOException, JSONException {
		// Resetting the flag lets one parser instance be parsed again. Without the reset, a second
		// parse would name the root with the element class.
		rootNamed = false;
		return parseObject(new JSONObject(dataSource));
	}
}
