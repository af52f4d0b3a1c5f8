/*
 * Geofence crossing with a direction, a fence id, a geohash and motion readings (speed, heading,
 * altitude), ordered by timestamp. Its toString uses the direction to choose an enter or exit line
 * and leaves out the motion readings.
 */
package com.norrilor.serendipity.internal.storage.model;

import common.TimeUtils;

public class GeofenceEvent extends Event implements Comparable<GeofenceEvent> {

    private static final long serialVersionUID = 5705908439517183718L;
    private String direction;
    /**
     * Field and accessor names keep the underscore, so the accessors are getGeofence_id and
     * setGeofence_id.
     */
    private String geofence_id;
    private String geohash;
    private double speed;
    private double heading;
    private double altitude;

    public GeofenceEvent(String type, String subtype, String direction, String geofence_id, String geohash, double speed, double heading, double altitude, long timestamp, long offset) {
        super(type, subtype, timestamp, offset);
        this.direction = direction;
        this.geofence_id = geofence_id;
        this.geohash = geohash;
        this.speed = speed;
        this.heading = heading;
        this.altitude = altitude;
    }

    /**
     * Uses the same timestamp-only ordering as the other events, so a sorted list interleaves
     * entries and exits by time alone.
     */
    @Override
    public int compareTo(GeofenceEvent o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    public double getAltitude() {
        return altitude;
    }

    public String getDirection() {
        return direction;
    }

    public String getGeofence_id() {
        return geofence_id;
    }

    public String getGeohash() {
        return geohash;
    }

    public double getHeading() {
        return heading;
    }

    public double getSpeed() {
        return speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setGeofence_id(String geofence_id) {
        this.geofence_id = geofence_id;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Compares case-sensitively against the literal "entry", which is the value of
        // Event.ENTRY; "ENTRY", "exit" or any other value takes the geo_exit branch, and a null
        // direction throws. E.g. direction "entry", fence "home", geohash "gcpvj" gives "<time>,
        // geo_enter: home gcpvj".
        if(this.getDirection().equals("entry")) {
            return TimeUtils.formatWithOffset(this.getTimestamp(), this.getOffset()) +
                    ", geo_enter: " + this.getGeofence_id() + " " + this.getGeohash();
        } else {
            return TimeUtils.formatWithOffset(this.getTimestamp(), this.getOffset()) +
                    ", geo_exit: " + this.getGeofence_id() + " " + this.getGeohash();
        }
    }
}
