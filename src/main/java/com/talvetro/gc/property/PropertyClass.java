/*
 * Describes how one Property subclass is built from JSON. A parser finds the class by className or
 * objectClass and calls factory for a blank instance. It then looks up each JSON key in properties
 * to get the accessor that converts and stores the value.
 */
package com.talvetro.gc.property;

import java.util.HashMap;

/**
 * Describes one Property subclass: its Java class, the name parsers look it up by, and the map from
 * JSON key to the accessor of the field that key fills.
 */
public abstract class PropertyClass {
    public final Class<? extends Property> objectClass;
    /**
     * May be null; such a class can then only be found by its Java class.
     */
    public final String className;
    /**
     * The map is filled after construction; final fixes only the reference, not the entries.
     */
    public final HashMap<String, AbstractProperty> properties = new HashMap<String, AbstractProperty>();

    public PropertyClass(Class<? extends Property> objectClass, String className) {
        this.objectClass = objectClass;
        this.className = className;
    }

    /**
     * @return a new, empty instance for the parser to fill
     */
    public abstract Property factory();
}
