package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a client POI lies, in degrees.
 */
public class PoiCoordinate implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitives: a missing key reads as 0.0, which is a real point on the map.
     */
    @SerializedName("latitude") public double latitude;
    @SerializedName("longitude") public double longitude;

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
