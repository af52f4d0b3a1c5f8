/*
 * Holds one entry of an API error tally as four values that Gson reads from and writes to the JSON
 * keys api, error, timestamp and count; instances can also go through Java serialization. FwOps
 * carries a list of these under api_errors.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class APIError implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 3_484_584_250_837_531_045L;

    @SerializedName("api")
    private String api;

    @SerializedName("error")
    private int error;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("count")
    private int count;

    public APIError() {
        // default constructor
    }

    public APIError(String api, int error, String timestamp, int count) {
        this.api = api;
        this.error = error;
        this.timestamp = timestamp;
        this.count = count;
    }

    public String getApi() {
        return api;
    }

    public int getCount() {
        return count;
    }

    public int getError() {
        return error;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints count before timestamp, which is not the field order.
        return "APIError{" +
                "api='" + api + '\'' +
                ", error=" + error +
                ", count=" + count +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
