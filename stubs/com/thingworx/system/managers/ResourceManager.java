// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.system.managers;

import com.thingworx.resources.entities.EntityServices;

/**
 * Serves the platform's resources by name; the stand-in has only "EntityServices".
 */
public class ResourceManager extends EntityManager<Object> {
    private static final ResourceManager INSTANCE = new ResourceManager();
    
    private ResourceManager() {
        registerEntity("EntityServices", new EntityServices());
    }
    
    public static ResourceManager getInstance() {
        return INSTANCE;
    }
}
