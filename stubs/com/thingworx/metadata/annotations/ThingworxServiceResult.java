// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.metadata.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ThingworxServiceResult {
    String name();
    
    String description();
    
    String baseType();
    
    String[] aspects() default {};
}
