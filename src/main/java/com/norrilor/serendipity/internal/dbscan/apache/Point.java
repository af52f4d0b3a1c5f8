package com.norrilor.serendipity.internal.dbscan.apache;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import common.TimeUtils;

import java.io.Serializable;
import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

/**
 * The class Point for clusters.
 */
public class Point implements Serializable, Comparable<Point> {
    /**
     * A sample for clustering, with raw values in points and projected values in pointsAxis.
     * Natural ordering is by epoch time, and equality is by axis values and time.
     */
    private static final long serialVersionUID = -6942994292671238249L;


    @SerializedName("points")
    private double[] points;
    @SerializedName("epochTime")
    private long epochTime;
    @SerializedName("status")
    private PointStatus status;
    @SerializedName("pointsAxis")
    private double[] pointsAxis;
    @SerializedName("locationId")
    private String locationId;
    @SerializedName("clusterLabel")
    private String clusterLabel;

    public Point() {
    }

    /**
     * Instantiates a new Point.
     *
     * @param points       the points of location
     * @param epochTime    the epoch time
     * @param pointsAxis   the axis points
     * @param locationId   the locationId
     * @param clusterLabel the cluster label
     */
    public Point(double[] points, long epochTime, double[] pointsAxis, String locationId, String clusterLabel) {
        this.points = points;
        this.epochTime = epochTime;
        // Every new point starts as UNKNOWN until clustering gives it a status.
        this.status = PointStatus.UNKNOWN;
        this.pointsAxis = pointsAxis;
        this.locationId = locationId;
        this.clusterLabel = clusterLabel;
    }

    @Override
    public int compareTo(Point o) {
        // Orders points by time, oldest first; this does not agree with equals.
        return Long.compare(this.epochTime, o.epochTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Point)) {
            return false;
        } else {
            // Points are equal when their axis values and time match.
            Point other = (Point) obj;
            return epochTime == other.epochTime && Arrays.equals(pointsAxis, other.pointsAxis);
        }
    }

    public String getClusterLabel() {
        return clusterLabel;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public LatLng getLatLng() {
        // Expects points to hold latitude at index 0 and longitude at index 1.
        return new LatLng(points[0], points[1]);
    }

    public double getLatitude() {
        return points[0];
    }

    public String getLocationId() {
        return locationId;
    }

    public double getLongitude() {
        return points[1];
    }

    public double[] getPoints() {
        return points;
    }

    public double[] getPointsAxis() {
        return pointsAxis;
    }

    public PointStatus getStatus() {
        return status;
    }

    public double getX() {
        // X is read from index 1 and Y from index 0 of pointsAxis, the reverse of array order.
        return pointsAxis[1];
    }

    public double getY() {
        return pointsAxis[0];
    }

    @Override
    public int hashCode() {
        // Only the axis values and time feed the hash; the raw points, label and status do not.
        // Since the terms are summed, swapping the two axis values gives the same hash.
        int result = Double.valueOf(pointsAxis[0]).hashCode();
        result += Double.valueOf(pointsAxis[1]).hashCode();
        result += Long.valueOf(epochTime).hashCode();
        return result;
    }


    public void setClusterLabel(String clusterLabel) {
        this.clusterLabel = clusterLabel;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setStatus(PointStatus status) {
        this.status = status;
    }

    /**
     * Changing the axis values changes hashCode, so a point must not be modified while it is held
     * in a hashed set such as a cluster's.
     */
    public void setXY(double[] pointsAxis) {
        this.pointsAxis = pointsAxis;
    }

    @Override
    public String toString() {
        // status.name() throws for a point made with the no-argument constructor until its status
        // is set.
        return Arrays.toString(points) + " : " + Arrays.toString(pointsAxis) + " : " + TimeUtils.format(epochTime) + " : " + status.name() + " : " + clusterLabel;
    }

    /**
     * The enum Point status.
     */
    public enum PointStatus {
        /**
         * No status
         */
        UNKNOWN,
        /**
         * Noise point status
         */
        NOISE,
        /**
         * Border point status
         */
        BORDER_POINT,
        /**
         * Core point status.
         */
        CORE_POINT
    }
}
