// A plain stand-in of the ThingWorx platform class, written from this project's calls.
package com.thingworx.types;

import com.thingworx.types.collections.ValueCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows, each holding its values by field name.
 */
public class InfoTable {
    private final List<ValueCollection> rows = new ArrayList<>();
    
    public void addRow(ValueCollection row) {
        rows.add(row);
    }
    
    public List<ValueCollection> getRows() {
        return rows;
    }
}
