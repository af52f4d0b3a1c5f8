/*
 * Geotile event: a map tile given by x, y and zoom level, together with a direction and motion
 * readings, ordered by timestamp. It also declares string constants for journey and tile names and
 * prints every field in a brace-delimited form.
 */
package com.norrilor.serendipity.internal.storage.model;

import common.TimeUtils;

public class GeotileEvent extends Event implements Comparable<GeotileEvent> {

    /**
     * Public string constants for journey and tile names; the snake_case ones mirror the tile
     * fields below.
     */
    public static final String JOURNEYS = "journeys";
    public static final String JOURNEY = "journey";
    public static final String TILES = "tiles";
    public static final String TILE_X = "tile_x";
    public static final String TILE_Y = "tile_y";
    public static final String ZOOM_LEVEL = "zoom_level";
    private static final long serialVersionUID = -7867211455121943591L;

    private String direction;
    /**
     * Identifies a tile only together with tileY and zoomLevel, which the constructor takes in
     * that order after direction.
     */
    private int tileX;
    private int tileY;
    private int zoomLevel;
    private double speed;
    private double heading;
    private double altitude;

    public GeotileEvent(String type, String subtype, String direction, int tileX, int tileY, int zoomLevel, double speed, double heading, double altitude, long timestamp, long offset) {
        super(type, subtype, timestamp, offset);
        this.direction = direction;
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoomLevel = zoomLevel;
        this.speed = speed;
        this.heading = heading;
        this.altitude = altitude;
    }

    /**
     * Orders by timestamp only and ignores tile and zoom.
     */
    @Override
    public int compareTo(GeotileEvent o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    public double getAltitude() {
        return altitude;
    }

    public String getDirection() {
        return direction;
    }

    public double getHeading() {
        return heading;
    }

    public double getSpeed() {
        return speed;
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTileX(int tileX) {
        this.tileX = tileX;
    }

    public void setTileY(int tileY) {
        this.tileY = tileY;
    }
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Prints the time twice, once through formatWithOffset as timestampSL and once as the raw
     * timestamp; a null direction prints as "null" rather than throwing.
     */
    @Override
    public String toString() {
        return "GeotileEvent{" +
                "timestampSL=" + TimeUtils.formatWithOffset(this.getTimestamp(), this.getOffset()) +
                ", direction=" + direction +
                ", tileX=" + tileX +
                ", tileY=" + tileY +
                ", zoomLevel=" + zoomLevel +
                ", speed=" + speed +
                ", heading=" + heading +
                ", altitude=" + altitude +
                ", timestamp=" + this.getTimestamp() +
                '}';
    }
}
