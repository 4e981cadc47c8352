/*
 * Stores any scalar JSON value as text. Unlike the number and boolean accessors, null is written
 * through and clears the field.
 */
package com.talvetro.gc.property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessor of a String field. A JSON number or boolean is taken as its text, e.g. an id sent as 42
 * gives "42".
 */
public abstract class StringProperty extends PrimitiveProperty {

    public StringProperty(String name) {
        super(name);
    }

    public abstract String get(Property object);

    public abstract void set(Property object, String value);

    @Override
    public void parse(Property object, Object value) throws JSONException {
        // A nested object or array is rejected rather than stored as its JSON text, while true
        // becomes "true" and 1.5 becomes "1.5".
        if (value instanceof JSONObject || value instanceof JSONArray) {
            throw badValue(value);
        }
        set(object, value == null ? null : value.toString());
    }

    @Override
    public void copy(Property dst, Property src) {
        set(dst, get(src));
    }
}
