// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.things;

public class Thing {
    private final ConfigurationData configurationData = new ConfigurationData();
    
    /**
     * Called by the platform once the thing is created and configured. The stand-in has nothing
     * more to set up.
     */
    public void initializeThing() throws Exception {
    }
    
    public ConfigurationData getConfigurationData() {
        return configurationData;
    }
}
