/*
 * Base for parsers that turn a JSON string into Property objects whose fields are described by a
 * PropertyClass found by class name. A subclass supplies parse() and getClassName(), and its parse
 * normally calls parseObject(JSONObject), which resolves the class and walks the object's keys.
 * Each key is matched to a property and dispatched by property kind: primitives parse the raw
 * value, nested objects recurse with the class named by the property's type, and arrays call
 * parseArray with a fresh getClassName() result. Because getClassName() is called again for every
 * array, a subclass can change the class used at each level.
 */
package com.talvetro.gc.jsonparser;

import android.util.Log;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.PrimitiveProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser{
	
	public AbstractParser(String dataSource) {
		this.dataSource = dataSource;
	}
	
	// json数据
	protected String dataSource;
	
	protected static final String RESULT = "result";
	
	
	/**
	 * 解析数据
	 * @return 解析好的bean对象
	 */
	public abstract Object parse() throws IOException, JSONException; 
	
	protected abstract String getClassName();
	
	/**
	 * Builds a new instance from klass.factory() and fills it key by key; JSON null becomes Java
	 * null before it reaches a property, and keys with no matching property are skipped.
	 */
	private Property parseJsonObjec(PropertyClass klass, JSONObject jsonObject) throws JSONException, IOException {
		if (klass == null) {
			throw new JSONException("klass is 'null' !");
		}
		Property object = klass.factory();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = jsonObject.get(key);
			if (value == JSONObject.NULL) {
				value = null;
			}
			// Goes through the overridable getProperty so a subclass can map a JSON key onto a
			// differently named property.
			AbstractProperty property = getProperty(key, klass);
			if (property == null) {
				// 没有对应属性的key直接跳过
				continue;
			}
			// An array value is cast to JSONArray, so a non-array value for an array property
			// throws ClassCastException; a JSON null passes null on, and parseArray returns null
			// for it.
			if (property instanceof PrimitiveProperty) {
				((PrimitiveProperty) property).parse(object, value);
			} else if (property instanceof NestedProperty) {
				NestedProperty nested = (NestedProperty) property;
				// For a null value the nested class is never looked up and the property is set to
				// null; otherwise the value must be a JSONObject or the cast throws.
				nested.set(object, value == null ? null : parseJsonObjec(Property.getKlass(nested.getType()), (JSONObject) value));
			} else if (property instanceof ArrayProperty) {
				((ArrayProperty) property).set(object, parseArray(getClassName(), (JSONArray) value));
			} else {
				Log.e("Parser", "unknown property!");
			}
		}
		return object;
	}
	
	private Property parseObject(String className, JSONObject jsonObject) throws IOException, JSONException {
		PropertyClass klass = Property.getKlass(className);
		if (klass == null) {
			throw new JSONException("unknown class '" + className + "'");
		}
		return parseJsonObjec(klass, jsonObject);
	}
	
	protected AbstractProperty getProperty(String key, PropertyClass klass) {
		return klass.properties.get(key);
	}
	
	/**
	 * Returns null for a null array and an empty list for an empty one; every element must be a
	 * JSON object, or getJSONObject throws JSONException.
	 */
	protected ArrayList<Property> parseArray(String className, JSONArray array) throws JSONException, IOException {
		if (array != null) {
			int count = array.length();
			ArrayList<Property> ret = new ArrayList<Property>(count);
			for (int i=0; i<count; i++) {
				ret.add(parseObject(className, array.getJSONObject(i)));
			}
			return ret;
		} else {
			return null;
		}
	}
	
	/**
	 * Final entry point for subclasses: it takes the class name from getClassName(), so in a
	 * subclass that changes the name per call, this is what consumes the first name.
	 */
	protected final Property parseObject(JSONObject jsonObject) throws IOException, JSONException {
		String className = getClassName();
		PropertyClass klass = Property.getKlass(className);
		if (klass == null) {
			throw new JSONException("unknown class '" + className + "'");
		}
		return parseJsonObjec(klass, jsonObject);
	}
}
