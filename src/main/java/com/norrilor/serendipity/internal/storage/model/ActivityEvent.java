/*
 * Activity record with a direction, sorted by timestamp and printed as a single comma-separated
 * line.
 */
package com.norrilor.serendipity.internal.storage.model;

import common.TimeUtils;

public class ActivityEvent extends Event implements Comparable<ActivityEvent> {
    private static final long serialVersionUID = -1671712619946041184L;
    private String direction;

    public ActivityEvent(String type, String subtype, String direction, long timestamp, long offset) {
        super(type, subtype, timestamp, offset);
        this.direction = direction;
    }

    /**
     * Orders by timestamp alone, so two events with the same timestamp compare as 0.
     */
    @Override
    public int compareTo(ActivityEvent o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Needs non-null type, subtype and direction because each is lower-cased; e.g. type
     * "Activity", subtype "Walking", direction "ENTRY" gives "<time>,Walking,activity
     * walking/entry".
     */
    @Override
    public String toString() {
        return  TimeUtils.formatWithOffset(this.getTimestamp(), this.getOffset()) +
                "," + this.getSubtype() + "," + this.getType().toLowerCase() + " " + this.getSubtype().toLowerCase() + "/" + direction.toLowerCase();
    }
}
