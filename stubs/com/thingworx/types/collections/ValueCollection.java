// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.types.collections;

import java.util.HashMap;

/**
 * One row of an InfoTable: its values by field name.
 */
public class ValueCollection extends HashMap<String, Object> {
    
    public Object getValue(String name) {
        return get(name);
    }
    
    /**
     * Returns the value as text, or null when the field holds no value.
     */
    public String getStringValue(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }
}
