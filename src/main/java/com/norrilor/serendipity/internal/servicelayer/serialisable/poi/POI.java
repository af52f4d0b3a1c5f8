/*
 * Gson-mapped point of interest with a type, a list of mode strings, a geohash, an id and a name.
 * All fields are public with plain getters. toString flattens the mode list into one comma-joined
 * string for logging.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import common.StringUtils;

/**
 * This class represents a point of interest (POI).
 */
public class POI implements Serializable {

    private static final long serialVersionUID = 2682787082859011380L;

    @SerializedName("type") public String type;
    /**
     * The explicit null equals the default, so a missing "mode" key leaves the list null.
     */
    @SerializedName("mode") public List<String> mode = null;
    @SerializedName("geohash") public String geohash;
    @SerializedName("poi_id") public String poiId;
    @SerializedName("name") public String name;

    public String getGeohash() {
        return geohash;
    }

    public List<String> getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getType() {
        return type;
    }

    @Override public String toString() {
        // When StringUtils.hasItems accepts the list, Android's TextUtils.join joins it, for
        // example ["walk","bus"] becomes walk,bus; otherwise the literal text null is printed, and
        // unlike the other fields the mode value is not quoted.
        String mode = StringUtils.hasItems(this.mode) ? TextUtils.join(",", this.mode) : "null";
        return "Poi{" +
                "type='" + type + '\'' +
                ", geohash='" + geohash + '\'' +
                ", poiId='" + poiId + '\'' +
                ", mode=" + mode +
                ", name='" + name + '\'' +
                '}';
    }
}
