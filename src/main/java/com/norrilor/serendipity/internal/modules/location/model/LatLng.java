package com.norrilor.serendipity.internal.modules.location.model;

import java.io.Serializable;

/**
 * A position in degrees; serialisable so that it can travel in an intent extra.
 */
public class LatLng implements Serializable {
    /**
     * A fixed UID keeps instances in an intent extra readable across builds whose fields match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The fields are final, and the public fields and the getters give the same values.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "LatLng{" + latitude + "," + longitude + '}';
    }
}
