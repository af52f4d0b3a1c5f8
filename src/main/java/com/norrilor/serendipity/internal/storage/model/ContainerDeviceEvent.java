/*
 * Immutable snapshot of battery readings with its own timestamp and offset. It does not extend the
 * shared event base, but it orders by timestamp in the same way. Every field is final and is set
 * once by the constructor, and Gson keys come from the @SerializedName annotations.
 */
package com.norrilor.serendipity.internal.storage.model;

import common.TimeUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ContainerDeviceEvent implements Serializable, Comparable<ContainerDeviceEvent> {
    private static final long serialVersionUID = 7198929472545144060L;

    @SerializedName("battery_health")
    private final int batteryHealth;

    @SerializedName("battery_status")
    private final int batteryStatus;

    @SerializedName("battery_voltage")
    private final int batteryVoltage;

    @SerializedName("battery_percentage")
    private final int batteryPercentage;

    /**
     * The only reading held as a double; the other battery values are ints.
     */
    @SerializedName("battery_temperature")
    private final double batteryTemperature;

    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("offset")
    private final long offset;

    public ContainerDeviceEvent(int batteryHealth, int batteryStatus, int batteryVoltage,
            int batteryPercentage, double batteryTemperature, long timestamp, long offset) {
        this.batteryHealth = batteryHealth;
        this.batteryStatus = batteryStatus;
        this.batteryVoltage = batteryVoltage;
        this.batteryPercentage = batteryPercentage;
        this.batteryTemperature = batteryTemperature;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    /**
     * Long.compare keeps the sign correct where subtracting two long timestamps and casting to int
     * could overflow; equal timestamps give 0.
     */
    @Override public int compareTo(ContainerDeviceEvent o) {
        return Long.compare(this.timestamp, o.timestamp);
    }

    public int getBatteryHealth() {
        return batteryHealth;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public double getBatteryTemperature() {
        return batteryTemperature;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public long getOffset() {
        return offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Formats the timestamp through formatTimestamp without the offset and prints the offset
        // as a raw number, unlike the event subclasses, which call formatWithOffset.
        return "ContainerDeviceEvent{" + "batteryHealth=" + batteryHealth + ", batteryStatus="
                + batteryStatus + ", batteryVoltage=" + batteryVoltage + ", batteryPercentage="
                + batteryPercentage + ", batteryTemperature=" + batteryTemperature + ", timestamp="
                + TimeUtils.formatTimestamp(timestamp) + ", offset=" + offset + '}';
    }
}
