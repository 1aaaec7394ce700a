// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.system.managers;

import com.thingworx.ux.media.MediaEntity;

public class MediaEntityManager extends EntityManager<MediaEntity> {
    private static final MediaEntityManager INSTANCE = new MediaEntityManager();
    
    public static MediaEntityManager getInstance() {
        return INSTANCE;
    }
}
