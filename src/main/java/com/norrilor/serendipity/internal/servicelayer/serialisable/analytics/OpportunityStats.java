/*
 * Holds six integer totals, a duration and a count for each of the non_def_oppo, def_oppo and
 * consumption groups, tied by Gson to matching JSON keys and exposed only through getters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class OpportunityStats implements Serializable {

    private static final long serialVersionUID = -3_471_406_181_112_499_919L;

    /**
     * Java field names match the JSON keys exactly, so the SerializedName annotations only matter
     * if a field is renamed, when they keep the key unchanged.
     */
    @SerializedName("total_non_def_oppo_duration")
    private int total_non_def_oppo_duration;

    @SerializedName("total_non_def_oppo_count")
    private int total_non_def_oppo_count;

    @SerializedName("total_def_oppo_duration")
    private int total_def_oppo_duration;

    @SerializedName("total_def_oppo_count")
    private int total_def_oppo_count;

    @SerializedName("total_consumption_duration")
    private int total_consumption_duration;

    @SerializedName("total_consumption_count")
    private int total_consumption_count;

    /**
     * Used by Gson; absent keys leave a total at 0.
     */
    public OpportunityStats() {
        //Default constructor
    }

    /**
     * Parameters alternate duration then count for each group; since all are int, passing them in
     * another order compiles but stores values under the wrong keys, so a count of 3 given first
     * becomes total_non_def_oppo_duration 3.
     */
    public OpportunityStats(
            int total_non_def_oppo_duration,
            int total_non_def_oppo_count,
            int total_def_oppo_duration,
            int total_def_oppo_count,
            int total_consumption_duration,
            int total_consumption_count
    ) {
        this.total_non_def_oppo_duration = total_non_def_oppo_duration;
        this.total_non_def_oppo_count = total_non_def_oppo_count;
        this.total_def_oppo_duration = total_def_oppo_duration;
        this.total_def_oppo_count = total_def_oppo_count;
        this.total_consumption_duration = total_consumption_duration;
        this.total_consumption_count = total_consumption_count;
    }

    public int getTotal_consumption_count() {
        return total_consumption_count;
    }

    public int getTotal_consumption_duration() {
        return total_consumption_duration;
    }

    public int getTotal_def_oppo_count() {
        return total_def_oppo_count;
    }

    public int getTotal_def_oppo_duration() {
        return total_def_oppo_duration;
    }

    public int getTotal_non_def_oppo_count() {
        return total_non_def_oppo_count;
    }

    public int getTotal_non_def_oppo_duration() {
        return total_non_def_oppo_duration;
    }
}
