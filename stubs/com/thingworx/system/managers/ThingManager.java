// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.system.managers;

import com.thingworx.things.Thing;

public class ThingManager extends EntityManager<Thing> {
    private static final ThingManager INSTANCE = new ThingManager();
    
    public static ThingManager getInstance() {
        return INSTANCE;
    }
}
