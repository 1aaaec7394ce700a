// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.ux.media;

/**
 * A media entity that holds an image.
 */
public class MediaEntity {
    private final byte[] image;
    
    public MediaEntity(byte[] image) {
        this.image = image;
    }
    
    public byte[] GetImage() {
        return image;
    }
}
