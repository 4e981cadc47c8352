package com.talvetro.gc.property;

/**
 * Common type of the accessors held in PropertyClass.properties: a primitive value, a nested
 * object or an array of objects.
 */
public abstract class AbstractProperty {
}
