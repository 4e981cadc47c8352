/*
 * Stands for a field holding one nested object. Unlike PrimitiveProperty it has no JSON key or
 * parse method, so the parser builds the value with the PropertyClass of getType and stores it
 * through set.
 */
package com.talvetro.gc.property;

/**
 * Accessor of a field holding another Property object. The parser builds that object with the
 * PropertyClass registered for getType().
 */
public abstract class NestedProperty extends AbstractProperty {
    private final Class<? extends Property> type;

    public NestedProperty(Class<? extends Property> type) {
        this.type = type;
    }

    public Class<? extends Property> getType() {
        return type;
    }

    public abstract Property get(Property object);

    public abstract void set(Property object, Property value);
}
