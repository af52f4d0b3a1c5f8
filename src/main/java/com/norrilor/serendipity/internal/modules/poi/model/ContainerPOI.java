/*
 * Carries the slim form of a point of interest: its id, geohash and last-used time, with Gson keys
 * matching the field names. GeofenceReceiver reads these from the POI store to find the geohash
 * for each triggering geofence id.
 */
package com.norrilor.serendipity.internal.modules.poi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContainerPOI implements Serializable {

    private static final long serialVersionUID = 9080150107449950707L;

    @SerializedName("poiId")
    private String poiId;

    @SerializedName("geohash")
    private String geohash;

    @SerializedName("lastUsed")
    private long lastUsed;

    @SuppressWarnings("unused")
    public ContainerPOI() {
    }

    public ContainerPOI(String poiId, String geohash, long lastUsed) {
        this.geohash = geohash;
        this.poiId = poiId;
        this.lastUsed = lastUsed;
    }

    public String getGeohash() {
        return geohash;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public String getPoiId() {
        return poiId;
    }
}
