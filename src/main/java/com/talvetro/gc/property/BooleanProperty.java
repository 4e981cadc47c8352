/*
 * Converts loosely typed JSON into a boolean field through the subclass's get and set; parse picks
 * a branch by the raw value's Java type, and copy moves the value between two objects.
 */
package com.talvetro.gc.property;

import org.json.JSONException;

/**
 * Accessor of a boolean field. Besides JSON true and false it takes numbers (non-zero is true) and
 * the strings "true", "false", "1" and "0".
 */
public abstract class BooleanProperty extends PrimitiveProperty {

    public BooleanProperty(String name) {
        super(name);
    }

    public abstract boolean get(Property object);

    public abstract void set(Property object, boolean value);

    @Override
    public void parse(Property object, Object value) throws JSONException {
        // JSON null keeps the field's current value, because a primitive boolean cannot hold null.
        if (value == null) {
            return;
        }
        // Any number counts, compared as a double: 0 and 0.0 give false, while 2 and 0.5 give
        // true.
        if (value instanceof Boolean) {
            set(object, (Boolean) value);
        } else if (value instanceof Number) {
            set(object, ((Number) value).doubleValue() != 0);
        } else if (value instanceof String) {
            // Surrounding spaces are ignored, so " 1 " is accepted as true.
            String s = ((String) value).trim();
            // Case is ignored for the words only: "TRUE" and "False" pass, while "yes" or "2" fall
            // through to the error.
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                set(object, true);
            } else if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                set(object, false);
            } else {
                throw badValue(value);
            }
        } else {
            // Objects, arrays and any other type are rejected with the key named in the message.
            throw badValue(value);
        }
    }

    @Override
    public void copy(Property dst, Property src) {
        set(dst, get(src));
    }
}
