// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.things;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of a thing's configuration tables, by table and field name.
 */
public class ConfigurationData {
    private final Map<String, Map<String, Object>> tables = new HashMap<>();
    
    public void setValue(String table, String field, Object value) {
        tables.computeIfAbsent(table, name -> new HashMap<>()).put(field, value);
    }
    
    public Object getValue(String table, String field) {
        Map<String, Object> fields = tables.get(table);
        return fields == null ? null : fields.get(field);
    }
}
