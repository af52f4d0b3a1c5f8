/*
 * Journey event with a direction, a point-of-interest id and a geohash, ordered by timestamp. It
 * can be built empty, from an ActivityEvent, or from all of its fields, and its toString prints
 * every field.
 */
package com.norrilor.serendipity.internal.storage.model;

import common.TimeUtils;

public class JourneyEvent extends Event implements Comparable<JourneyEvent>{

    private static final long serialVersionUID = 7659135159889180257L;
    private String direction;
    private String poi_id;
    private String geohash;

    /**
     * Leaves every field null or 0 until the setters fill it.
     */
    public JourneyEvent() {
    }

    /**
     * Copies type, subtype, timestamp, offset and direction from the activity event and sets
     * poi_id and geohash to "" so they print as empty rather than "null"; the event argument must
     * not be null.
     */
    public JourneyEvent(ActivityEvent event) {
        super(event.getType(), event.getSubtype(), event.getTimestamp(), event.getOffset());
        this.direction = event.getDirection();
        this.poi_id = "";
        this.geohash = "";
    }

    public JourneyEvent(String type, String subtype, String direction, String poi_id, String geohash, long timestamp, long offset) {
        super(type, subtype, timestamp, offset);
        this.direction = direction;
        this.poi_id = poi_id;
        this.geohash = geohash;
    }

    @Override
    public int compareTo(JourneyEvent o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    public String getDirection() {
        return direction;
    }

    public String getGeohash() {
        return geohash;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    /**
     * Prints type and subtype as stored, without lower-casing, and gives the timestamp both
     * formatted with the offset and raw.
     */
    @Override
    public String toString() {
        return "JourneyEvent{" +
                "timestampSL=" + TimeUtils.formatWithOffset(this.getTimestamp(), this.getOffset()) +
                ", type=" + this.getType() +
                ", subtype=" + this.getSubtype() +
                ", direction=" + direction +
                ", poi_id=" + poi_id +
                ", geohash=" + geohash +
                ", timestamp=" + this.getTimestamp() +
                ", offset=" + this.getOffset() +
                '}';
    }
}
