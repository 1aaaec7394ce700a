// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.resources.entities;

import com.thingworx.system.managers.ThingManager;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;

/**
 * Lists entities. The stand-in knows the type "Thing" only, and lists every thing registered with
 * the ThingManager, whatever the name mask.
 */
public class EntityServices {
    
    public InfoTable GetEntityList(String type, String nameMask, Double maxItems, String tags) {
        InfoTable result = new InfoTable();
        for (String name : ThingManager.getInstance().getEntityNames()) {
            ValueCollection row = new ValueCollection();
            row.put("name", name);
            result.addRow(row);
        }
        return result;
    }
}
