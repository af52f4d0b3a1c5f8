package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Battery used by the SDK over one reporting period, in percent.
 */
public class BatteryConsumption implements Serializable {
    /**
     * Fixed, so Java-serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("period") public String period;
    /**
     * A float; 0 when the key is missing.
     */
    @SerializedName("percentage") public float percentage;
}
