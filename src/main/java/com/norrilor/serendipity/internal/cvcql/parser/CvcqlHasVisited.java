/*
 * Wraps one CvcqlLocation read from the key locations, which holds a single object rather than an
 * array; toString delegates to that object's toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlHasVisited implements Serializable {
    private static final long serialVersionUID = -6818941156602707533L;

    @SerializedName("locations")
    public CvcqlLocation locations;

    public CvcqlLocation getLocations() {
        return locations;
    }

    public void setLocations(CvcqlLocation locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "CvcqlHasVisited{" +
                "locations=" + locations +
                '}';
    }
}
