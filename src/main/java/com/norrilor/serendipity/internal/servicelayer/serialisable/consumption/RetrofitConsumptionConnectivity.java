/*
 * Gson-mapped record of one connectivity status span with start time, end time and type, kept as
 * unparsed strings. It has the same shape as the activity record but binds to the
 * "connectivity_status" list of the consumption container.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class RetrofitConsumptionConnectivity implements Serializable {

    private static final long serialVersionUID = -3952217749681368555L;


    /**
     * The start and end times are not checked, so an end earlier than the start or a null end
     * passes through unchanged.
     */
    @SerializedName("start_time") public String startTime;
    @SerializedName("end_time") public String endTime;
    @SerializedName("type") public String type;

    public RetrofitConsumptionConnectivity() {
    }

    public RetrofitConsumptionConnectivity(String startTime, String endTime, String type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    /**
     * Null fields appear as 'null' inside the quotes.
     */
    @Override public String toString() {
        return "RetrofitConsumptionConnectivity{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
