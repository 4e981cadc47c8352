/*
 * Base for accessors that map one JSON key onto a scalar field. The parser passes the raw value to
 * parse, and each subclass converts it by its own rules and reports failures through badValue.
 * copy moves one field's value between two objects.
 */
package com.talvetro.gc.property;

import org.json.JSONException;

/**
 * Accessor of a field holding a plain value that one JSON key fills.
 */
public abstract class PrimitiveProperty extends AbstractProperty {
    /**
     * The JSON key, named in the messages of values that cannot be converted.
     */
    protected final String name;

    public PrimitiveProperty(String name) {
        this.name = name;
    }

    /**
     * Converts the raw org.json value and stores it in the object. A null value (JSON null) leaves
     * a number or boolean field unchanged and sets an object field to null.
     *
     * @throws JSONException when the value cannot be converted to the field's type
     */
    public abstract void parse(Property object, Object value) throws JSONException;

    /**
     * Copies this field's value from src to dst.
     */
    public abstract void copy(Property dst, Property src);

    /**
     * The exception is returned rather than thrown, so callers write throw badValue(v) and the
     * compiler sees the branch end. For example, key "score" and value abc give the message:
     * property 'score' can not take the value abc.
     */
    protected final JSONException badValue(Object value) {
        return new JSONException("property '" + name + "' can not take the value " + value);
    }
}
