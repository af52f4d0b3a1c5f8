package com.norrilor.serendipity.internal.modules.location.model;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;

/**
 * One stored location fix, as LocationStore reads it back: the fix itself, its projected
 * coordinates and the cluster it was assigned to.
 */
public class ContainerLocation {
    /**
     * Every field is final, so an instance never changes after construction.
     */
    private final String locationId;
    private final long alertTime;
    private final String provider;
    private final long time;
    private final long elapsedRealtimeNanos;
    private final double latitude;
    private final double longitude;
    /**
     * These are the projected coordinates, y paired with latitude and x with longitude. They are
     * kept beside the raw degrees.
     */
    private final double yLatitude;
    private final double xLongitude;
    private final String clusterLabel;
    private final Cluster.ClusterType clusterType;
    private final Point.PointStatus pointStatus;
    private final double altitude;
    private final float speed;
    private final float bearing;
    private final float horizontalAccuracyMeters;
    private final float verticalAccuracyMeters;
    private final float speedAccuracyMetersPerSecond;
    private final float bearingAccuracyDegrees;
    private final long offset;

    /**
     * Twenty positional arguments, with runs of doubles and floats of the same type. A swapped
     * pair compiles silently, so keep this order.
     */
    public ContainerLocation(String locationId, long alertTime, String provider, long time,
                             long elapsedRealtimeNanos, double latitude, double longitude,
                             double yLatitude, double xLongitude, String clusterLabel,
                             Cluster.ClusterType clusterType, Point.PointStatus pointStatus,
                             double altitude, float speed, float bearing,
                             float horizontalAccuracyMeters, float verticalAccuracyMeters,
                             float speedAccuracyMetersPerSecond, float bearingAccuracyDegrees,
                             long offset) {
        this.locationId = locationId;
        this.alertTime = alertTime;
        this.provider = provider;
        this.time = time;
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
        this.latitude = latitude;
        this.longitude = longitude;
        this.yLatitude = yLatitude;
        this.xLongitude = xLongitude;
        this.clusterLabel = clusterLabel;
        this.clusterType = clusterType;
        this.pointStatus = pointStatus;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.horizontalAccuracyMeters = horizontalAccuracyMeters;
        this.verticalAccuracyMeters = verticalAccuracyMeters;
        this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
        this.bearingAccuracyDegrees = bearingAccuracyDegrees;
        this.offset = offset;
    }

    public String getLocationId() { return locationId; }

    public long getAlertTime() { return alertTime; }

    public String getProvider() { return provider; }

    public long getTime() { return time; }

    public long getElapsedRealtimeNanos() { return elapsedRealtimeNanos; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public double getYLatitude() { return yLatitude; }

    public double getXLongitude() { return xLongitude; }

    public String getClusterLabel() { return clusterLabel; }

    public Cluster.ClusterType getClusterType() { return clusterType; }

    public Point.PointStatus getPointStatus() { return pointStatus; }

    public double getAltitude() { return altitude; }

    public float getSpeed() { return speed; }

    public float getBearing() { return bearing; }

    public float getHorizontalAccuracyMeters() { return horizontalAccuracyMeters; }

    public float getVerticalAccuracyMeters() { return verticalAccuracyMeters; }

    public float getSpeedAccuracyMetersPerSecond() { return speedAccuracyMetersPerSecond; }

    public float getBearingAccuracyDegrees() { return bearingAccuracyDegrees; }

    public long getOffset() { return offset; }

    @Override
    public String toString() {
        // The cluster, motion and accuracy fields are left out of this text.
        return "ContainerLocation{" + locationId + ", " + latitude + "," + longitude + " @" + time + '}';
    }
}
