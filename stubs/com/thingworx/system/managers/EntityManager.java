// A plain stand-in of the ThingWorx platform's entity managers, written from this project's calls.
package com.thingworx.system.managers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the entities of one kind by name, in the order they were registered.
 */
public class EntityManager<T> {
    private final Map<String, T> entities = new LinkedHashMap<>();
    
    public void registerEntity(String name, T entity) {
        entities.put(name, entity);
    }
    
    /**
     * Returns the entity registered under this name, or null when there is none.
     */
    public T getEntity(String name) {
        return entities.get(name);
    }
    
    public Set<String> getEntityNames() {
        return entities.keySet();
    }
}
