/*
 * Converts JSON numbers or numeric text into an int field through the subclass's get and set; JSON
 * null leaves the field unchanged.
 */
package com.talvetro.gc.property;

import org.json.JSONException;

/**
 * Accessor of an int field. Numbers are truncated to int; numeric strings are accepted too, e.g.
 * "42" and "42.0" both give 42.
 */
public abstract class IntProperty extends PrimitiveProperty {

    public IntProperty(String name) {
        super(name);
    }

    public abstract int get(Property object);

    public abstract void set(Property object, int value);

    @Override
    public void parse(Property object, Object value) throws JSONException {
        if (value == null) {
            return;
        }
        // intValue truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
        if (value instanceof Number) {
            set(object, ((Number) value).intValue());
        } else if (value instanceof String) {
            // The text is parsed as a double first, so "1e3" gives 1000. The int cast saturates,
            // so "1e10" gives Integer.MAX_VALUE.
            try {
                set(object, (int) Double.parseDouble(((String) value).trim()));
            } catch (NumberFormatException e) {
                throw badValue(value);
            }
        } else {
            throw badValue(value);
        }
    }

    @Override
    public void copy(Property dst, Property src) {
        set(dst, get(src));
    }
}
