/*
 * Connectivity record that adds a direction and an SSID to the shared event fields. It is sorted
 * by timestamp and printed as one line that ends with the SSID.
 */
package com.norrilor.serendipity.internal.storage.model;

import common.TimeUtils;

public class ConnectivityEvent extends Event implements Comparable<ConnectivityEvent>{

    private static final long serialVersionUID = -2826720400128226914L;
    private String direction;
    /**
     * Set only by the constructor, while direction can still change through its setter.
     */
    private final String ssid;

    public ConnectivityEvent(String type, String subtype, String direction, String ssid, long timestamp, long offset) {
        super(type, subtype, timestamp, offset);
        this.direction = direction;
        this.ssid = ssid;
    }

    @Override
    public int compareTo(ConnectivityEvent o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    public String getDirection() {
        return direction;
    }

    public String getSsid() {
        return ssid;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Uses the same layout as an activity line, followed by ", " and the SSID as given; a null
     * SSID prints "null", but a null direction throws on toLowerCase.
     */
    @Override
    public String toString() {
        return  TimeUtils.formatWithOffset(this.getTimestamp(), this.getOffset()) +
                "," + this.getSubtype() + "," + this.getType().toLowerCase() + " " + this.getSubtype().toLowerCase() + "/" + direction.toLowerCase() + ", " + ssid;
    }
}
