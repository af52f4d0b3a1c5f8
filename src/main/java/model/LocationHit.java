package model;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

/**
 * A POI near the user, as a geofence candidate: nearer hits sort first.
 */
public class LocationHit implements Comparable<LocationHit> {
    public final LatLng location;
    public final String id;
    public final String geohash;
    public final double distance;
    public final String[] transportTypes;

    public LocationHit(LatLng location, String id, String geohash, double distance, String[] transportTypes) {
        this.location = location;
        this.id = id;
        this.geohash = geohash;
        this.distance = distance;
        this.transportTypes = transportTypes;
    }

    /**
     * Orders by distance alone, so hits at equal distance compare as 0 even when their ids differ.
     * NaN distances sort after all others.
     */
    @Override
    public int compareTo(LocationHit other) {
        return Double.compare(distance, other.distance);
    }
}
