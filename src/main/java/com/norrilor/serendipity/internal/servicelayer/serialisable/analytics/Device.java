/*
 * Wraps a device's battery consumption list so that Gson writes it as a JSON object with a single
 * battery_consumption array.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Device implements Serializable{

    private static final long serialVersionUID = 5_859_695_249_614_287_583L;

    /**
     * Battery consumption data of the device
     */
    @SerializedName("battery_consumption")
    private List<BatteryConsumption> batteryConsumptions;

    public Device() {
        // default constructor
    }

    /**
     * The list is stored as given, and the getter returns that same reference.
     */
    public Device(List<BatteryConsumption> batteryConsumptions) {
        this.batteryConsumptions = batteryConsumptions;
    }

    public List<BatteryConsumption> getBatteryConsumptions() {
        return batteryConsumptions;
    }
}
