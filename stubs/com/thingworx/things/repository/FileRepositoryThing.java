// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.things.repository;

import com.thingworx.things.Thing;

import java.io.File;
import java.nio.file.Files;

/**
 * A file repository over a folder of this machine. Paths are relative to that folder, even when
 * they start with "/".
 */
public class FileRepositoryThing extends Thing {
    private final File folder;
    
    public FileRepositoryThing(File folder) {
        this.folder = folder;
    }
    
    public void SaveBinary(String path, byte[] content) throws Exception {
        File file = new File(folder, path);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), content);
    }
}
