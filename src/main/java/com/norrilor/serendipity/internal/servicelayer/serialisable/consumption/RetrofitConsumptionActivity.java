/*
 * Gson-mapped record of one activity span with a start time, an end time and a type, all held as
 * raw strings. Nothing here parses or validates them, and toString gives a quoted field dump for
 * logging.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class RetrofitConsumptionActivity implements Serializable {

    private static final long serialVersionUID = 729266489994285674L;


    /**
     * Times stay as strings, so any ordering or duration has to be worked out by the caller.
     */
    @SerializedName("start_time") public String startTime;
    @SerializedName("end_time") public String endTime;
    @SerializedName("type") public String type;

    public RetrofitConsumptionActivity() {
    }

    public RetrofitConsumptionActivity(String startTime, String endTime, String type) {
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
     * A null field prints as 'null' inside the quotes, which looks the same as the literal text
     * "null".
     */
    @Override public String toString() {
        return "RetrofitConsumptionActivity{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
