// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtilities {
    private static final LogUtilities INSTANCE = new LogUtilities();
    
    public static LogUtilities getInstance() {
        return INSTANCE;
    }
    
    public Logger getApplicationLogger(Class<?> cls) {
        return LoggerFactory.getLogger(cls);
    }
}
