/*
 * Converts JSON numbers or numeric text into a float field through the subclass's get and set;
 * JSON null leaves the field unchanged.
 */
package com.talvetro.gc.property;

import org.json.JSONException;

/**
 * Accessor of a float field. Numbers and numeric strings are accepted.
 */
public abstract class FloatProperty extends PrimitiveProperty {

    public FloatProperty(String name) {
        super(name);
    }

    public abstract float get(Property object);

    public abstract void set(Property object, float value);

    @Override
    public void parse(Property object, Object value) throws JSONException {
        if (value == null) {
            return;
        }
        // A JSON double is narrowed to float, so 0.1 keeps only float precision.
        if (value instanceof Number) {
            set(object, ((Number) value).floatValue());
        } else if (value instanceof String) {
            // Float.parseFloat also accepts forms like "1e3" and "NaN", and the trim lets " 2.5 "
            // through. A text such as "abc" becomes a JSONException.
            try {
                set(object, Float.parseFloat(((String) value).trim()));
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
