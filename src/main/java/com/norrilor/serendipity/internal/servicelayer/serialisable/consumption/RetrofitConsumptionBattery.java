/*
 * Gson-mapped battery reading made of a timestamp string, a type string and an integer level.
 * There is no validation, and toString prints every field quoted for logging.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class RetrofitConsumptionBattery implements Serializable {

    private static final long serialVersionUID = -4057700947797819545L;


    @SerializedName("timestamp") public String timestamp;
    @SerializedName("type") public String type;
    /**
     * Because this is a primitive int, a missing "level" key leaves 0, which cannot be told apart
     * from a real reading of 0.
     */
    @SerializedName("level") public int level;

    public RetrofitConsumptionBattery() {
    }

    /**
     * The parameters come in the order timestamp, level, type, which differs from the field order,
     * so positional callers must follow this signature.
     */
    public RetrofitConsumptionBattery(String timestamp, int level, String type) {
        this.timestamp = timestamp;
        this.type = type;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * The level is quoted like the string fields, for example level='57'.
     */
    @Override public String toString() {
        return "RetrofitConsumptionBattery{" +
                "timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
