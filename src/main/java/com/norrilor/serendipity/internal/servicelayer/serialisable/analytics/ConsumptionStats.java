package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Media consumed over one reporting period: how many consumptions and for how long.
 */
public class ConsumptionStats implements Serializable {
    /**
     * Fixed so serialized copies stay readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("period") public String period;
    /**
     * Primitives: a missing key reads as 0, the same as an empty period.
     */
    @SerializedName("count") public int count;
    @SerializedName("duration") public long duration;
}
