package com.talvetro.gc.property;

import org.json.JSONException;

/**
 * Accessor of a long field, for ids beyond the int range. Numbers are truncated to long; strings
 * of digits are accepted too, e.g. "3000000001".
 */
public abstract class LongProperty extends PrimitiveProperty {

    public LongProperty(String name) {
        super(name);
    }

    public abstract long get(Property object);

    public abstract void set(Property object, long value);

    @Override
    public void parse(Property object, Object value) throws JSONException {
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            set(object, ((Number) value).longValue());
        } else if (value instanceof String) {
            try {
                set(object, Long.parseLong(((String) value).trim()));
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
