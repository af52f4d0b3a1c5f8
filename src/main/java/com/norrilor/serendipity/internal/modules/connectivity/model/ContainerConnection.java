package com.norrilor.serendipity.internal.modules.connectivity.model;

import java.io.Serializable;

/**
 * One connectivity state of the device: connection type and whether Wi-Fi, mobile data and GPS
 * were available (1) or not (0).
 */
public class ContainerConnection implements Serializable {
    /**
     * A fixed UID keeps serialised instances readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private int connectionType;
    private int availabilityWiFi;
    private int availabilityMobile;
    private int availabilityGPS;
    private long offset;

    /**
     * The arguments follow the field order. The three availability ints sit side by side, and
     * swapping them compiles silently.
     */
    public ContainerConnection(long timestamp, int connectionType, int availabilityWiFi,
                               int availabilityMobile, int availabilityGPS, long offset) {
        this.timestamp = timestamp;
        this.connectionType = connectionType;
        this.availabilityWiFi = availabilityWiFi;
        this.availabilityMobile = availabilityMobile;
        this.availabilityGPS = availabilityGPS;
        this.offset = offset;
    }

    public long getTimestamp() { return timestamp; }

    public int getConnectionType() { return connectionType; }

    public int getAvailabilityWiFi() { return availabilityWiFi; }

    public int getAvailabilityMobile() { return availabilityMobile; }

    public int getAvailabilityGPS() { return availabilityGPS; }

    public long getOffset() { return offset; }
}
