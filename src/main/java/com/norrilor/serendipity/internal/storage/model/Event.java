/*
 * Base record shared by the activity, connectivity, geofence, geotile and journey events. It holds
 * a type, a subtype, a timestamp, an offset and a numeric id, plus string constants for types,
 * visibility and direction. It does not implement Comparable itself; each subclass compares only
 * with its own type, by timestamp.
 */
package com.norrilor.serendipity.internal.storage.model;

import java.io.Serializable;

public class Event implements Serializable {
    private static final long serialVersionUID = 711152797835585747L;

    public static final String PUBLIC = "public";
    public static final String PRIVATE = "private";

    public static final String FREQ_POI_ID = "freq/unknown";

    public static final String ACTIVITY = "activity";
    public static final String CONNECTIVITY = "connectivity";
    public static final String GEOSPATIAL = "geospatial";
    public static final String GEOTILE = "geotile";
    public static final String EVENTS = "events";

    // direction
    public static final String ENTRY = "entry";
    public static final String EXIT = "exit";

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String type;
    private String subtype;
    private long timestamp;
    /**
     * Set only through a constructor; unlike the other fields, it has no setter.
     */
    private long offset;

    /**
     * Leaves type and subtype null and the numeric fields 0; JourneyEvent's no-arg constructor
     * relies on this.
     */
    public Event() {
    }

    public Event(String type, String subtype, long timestamp, long offset) {
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public int getId() {
        return id;
    }

    public long getOffset() {
        return offset;
    }

    public String getSubtype() {
        return subtype;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
