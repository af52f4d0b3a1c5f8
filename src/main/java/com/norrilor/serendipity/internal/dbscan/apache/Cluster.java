package com.norrilor.serendipity.internal.dbscan.apache;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import common.GeoHashDecoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.annotations.SerializedName;

/**
 * A group of points with a label, type, tags and visit count. Natural ordering puts the largest
 * clusters first, and equality depends on the point set alone.
 */
public class Cluster implements Serializable, Comparable<Cluster> {
    public enum ClusterType {
        UNKNOWN,
        NOISE,
        PROTO,
        VANILLA
    }

    private static final long serialVersionUID = 1046574487396160795L;


    @SerializedName("label")
    private String label;
    @SerializedName("points")
    private Set<Point> points = new HashSet<>();
    @SerializedName("type")
    private ClusterType type = ClusterType.UNKNOWN;
    @SerializedName("tags")
    private List<String> tags = new ArrayList<>();
    @SerializedName("visitCount")
    private int visitCount;

    /**
     * Instantiates a new Cluster.
     */
    public Cluster() {
    }

    /**
     * Instantiates a new Cluster.
     *
     * @param label  label of the cluster
     * @param points points of the cluster
     * @param type   type of the cluster
     */
    public Cluster(String label, Set<Point> points, ClusterType type) {
        this.label = label;
        // The caller's set is stored without copying, so later changes to that set show up in this
        // cluster.
        this.points = points;
        this.type = type;
    }

    /**
     * Instantiates a new Cluster.
     *
     * @param label  label of the cluster
     * @param points points of the cluster
     * @param type   type of the cluster
     * @param visits number of visits
     */
    public Cluster(String label, Set<Point> points, ClusterType type, int visits) {
        this.label = label;
        this.points = points;
        this.type = type;
        this.visitCount = visits;
    }

    /**
     * Instantiates a new Cluster.
     *
     * @param label  label of the cluster
     * @param points points of the cluster
     * @param type   type of the cluster
     * @param visits number of visits
     * @param tags   the tags
     */
    public Cluster(String label, Set<Point> points, ClusterType type, int visits, List<String> tags) {
        this.label = label;
        this.points = points;
        this.type = type;
        this.visitCount = visits;
        this.tags = tags;
    }

    /**
     * Add points to cluster
     *
     * @param point point to be added
     */
    public void addPoint(Point point) {
        points.add(point);
    }

    @Override
    public int compareTo(Cluster o) {
        // Arguments are reversed, so sorting puts clusters in descending order of point count.
        return Integer.compare(o.getPointsCount(), this.getPointsCount());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Cluster)) {
            return false;
        } else {
            // Clusters with equal point sets compare equal even with different labels or types.
            return points.equals(((Cluster) obj).points);
        }
    }

    /**
     * Calculate centroid of the cluster as the mean of its points
     *
     * @return centroid if available else null
     */
    public LatLng getCentroid() {
        if (points.isEmpty()) {
            return null;
        }

        // The dimension count is taken from the first point, and every other point must have at
        // least that many values, or indexing throws.
        final int length = points.iterator().next().getPoints().length;
        final double[] stats = new double[length];
        for (Point point : points) {
            for (int i = 0; i < length; i++) {
                stats[i] += point.getPoints()[i];
            }
        }

        for (int i = 0; i < stats.length; i++) {
            // Takes the arithmetic mean of each dimension, e.g. latitudes 51.0 and 52.0 average to
            // 51.5.
            stats[i] /= points.size();
        }

        final int latRef = 0;
        final int lngRef = 1;
        // At least two dimensions are needed: index 0 is used as latitude and index 1 as
        // longitude.
        if (stats.length < 2) {
            return null;
        } else {
            return new LatLng(stats[latRef], stats[lngRef]);
        }
    }

    /**
     * Get geohash of the centroid at 10 precision.
     *
     * @return null if centroid cannot be derived else geohash (String)
     */
    public String getQuadTree() {
        LatLng centroid = getCentroid();
        if (centroid == null) {
            return null;
        }

        // Precision 10 is passed to the geohash encoder.
        return GeoHashDecoder.encode(centroid, 10).toHash();
    }

    /**
     * Get geohash of the centroid at custom precision.
     *
     * @param precision precision value
     * @return null if centroid cannot be derived else geohash (String)
     */
    public String getQuadTree(int precision) {
        LatLng centroid = getCentroid();
        if (centroid == null) {
            return null;
        }

        return GeoHashDecoder.encode(centroid, precision).toHash();
    }

    public String getLabel() {
        return label;
    }

    public Set<Point> getPoints() {
        return points;
    }

    public int getPointsCount() {
        return points.size();
    }

    public List<String> getTags() {
        return tags;
    }

    public ClusterType getType() {
        return type;
    }

    public int getVisitCount() {
        return visitCount;
    }

    @Override
    public int hashCode() {
        // Set hashCode does not depend on iteration order, so equal point sets hash the same.
        return points.hashCode();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setType(ClusterType type) {
        this.type = type;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    @Override
    public String toString() {
        return "Cluster{" +
                "count='" + getPointsCount() + '\'' +
                ", type=" + type + '\'' +
                ", label='" + label + '\'' +
                ", visits='" + visitCount + '\'' +
                ", tags='" + tags + '\'' +
                ", points=" + points +
                '}';
    }
}
