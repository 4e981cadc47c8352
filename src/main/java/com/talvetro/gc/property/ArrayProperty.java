/*
 * Works like NestedProperty but for a list, and has no JSON key or parse method of its own. The
 * parser builds each element from the PropertyClass of getElementType and hands the whole list to
 * set. Because set takes List<?>, the subclass must cast the list itself.
 */
package com.talvetro.gc.property;

import java.util.List;

/**
 * Accessor of a field holding a list of Property objects of the given element type. The parser
 * fills the list through set.
 */
public abstract class ArrayProperty extends AbstractProperty {
    private final Class<? extends Property> elementType;

    public ArrayProperty(Class<? extends Property> elementType) {
        this.elementType = elementType;
    }

    public Class<? extends Property> getElementType() {
        return elementType;
    }

    public abstract List<? extends Property> get(Property object);

    public abstract void set(Property object, List<?> value);
}
