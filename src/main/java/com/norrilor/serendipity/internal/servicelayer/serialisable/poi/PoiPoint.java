/*
 * Gson-mapped single point inside a tile, holding an id, a name and a nested PoiCoordinate read
 * from the "coordinates" object. toString delegates the coordinate to that type's own toString.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PoiPoint implements Serializable {

    private static final long serialVersionUID = 4425158195344959724L;


    /**
     * The JSON key "geo_point_id" maps to a field named poiId, so renaming either side breaks the
     * binding.
     */
    @SerializedName("geo_point_id") public String poiId;
    @SerializedName("name") public String name;
    @SerializedName("coordinates") public PoiCoordinate coordinate;

    public PoiCoordinate getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    /**
     * A null coordinate prints as null, and otherwise its own toString output is embedded.
     */
    @Override public String toString() {
        return "PoiPoint{" +
                "name='" + name + '\'' +
                ", poiId='" + poiId + '\'' +
                ", coordinate=" + coordinate +
                '}';
    }
}
