/*
 * Parses the all-games player achievement response, where the top-level "result" array is routed
 * to the "pas" property and each element is itself a JSON array. getClassName hands out a
 * different class name on each call, so the class levels are assigned in call order. The first
 * call, made by parseObject, gives "PAInAllGames", the array call gives "PAInOneGame", and the
 * inner arrays get "PlayerAchievement". parse resets the counter so each run starts from the top
 * level again.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAInAllGamesParser extends AbstractParser {

	public PAInAllGamesParser(String dataSource) {
		super(dataSource);
	}
	
	/**
	 * Per-instance counter that getClassName advances; only parse resets it, so the naming
	 * sequence holds only for calls that start from parse.
	 */
	private int Index = 0;//类名索引
	String[] classNames = {"PAInAllGames", "PAInOneGame", "PlayerAchievement"};

	@Override
	protected String getClassName() {
		// Example: with Index 0, 1 and 2 the calls return the three names in order and leave Index
		// at 3; from then on every call returns "PlayerAchievement" without advancing.
		return Index>=classNames.length?classNames[classNames.length-1]:classNames[Index++];
	}
	
	@Override
	protected AbstractProperty getProperty(String key, PropertyClass klass) {
		// Only the literal key "result" is redirected to the "pas" property; every other key keeps
		// its own name.
		return RESULT.equals(key)?klass.properties.get("pas"):klass.properties.get(key);
	}

	@Override
	public Object parse() throws IOException, JSONException {
		Index = 0;//每次执行都要重置类名索引index
		// A null, empty or all-whitespace source yields null instead of a parse error.
		if(dataSource != null && !"".equals(dataSource.trim())){
			return parseObject(new JSONObject(dataSource));
		}
		return null;
	}
	
	@Override
	protected final ArrayList<Property> parseArray(String className, JSONArray array) throws JSONException, IOException {
		if (array != null) {
			PropertyClass klass = Property.getKlass(className);
			int count = array.length();
			ArrayList<Property> ret = new ArrayList<Property>(count);
			for (int i=0; i<count; i++) {
				// Unlike the base version, each element must be a JSON array, or getJSONArray
				// throws JSONException.
				ret.add(paresObject(array.getJSONArray(i), klass));
			}
			return ret;
		} else {
			return null;
		}
	}
	
	private Property paresObject(JSONArray jsonArrayObj, PropertyClass klass) throws JSONException, IOException {
		if (klass == null) {
			throw new JSONException("klass is 'null' !");
		}
		if(jsonArrayObj == null){
			throw new JSONException("array is 'null' !");
		}
		Property object = klass.factory();
		// Only the "pasInOneGame" property is filled; if klass has no such array property, the new
		// object is returned empty.
		AbstractProperty property = this.getProperty("pasInOneGame", klass);
		
		// super.parseArray is used so the inner elements are read as JSON objects, and its
		// getClassName() call advances the class-name sequence.
		if(property instanceof ArrayProperty){
			((ArrayProperty) property).set(object, super.parseArray(getClassName(), jsonArrayObj));
		}
		return object;
	}

}
