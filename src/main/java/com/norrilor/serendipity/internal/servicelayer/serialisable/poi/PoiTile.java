/*
 * Gson-mapped tile that groups PoiPoint entries under a single id, read from the "id" and "points"
 * keys.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PoiTile implements Serializable {

    private static final long serialVersionUID = 444149237012364841L;


    @SerializedName("id") public String id;
    @SerializedName("points") public List<PoiPoint> points;

    public String getId() {
        return id;
    }

    public List<PoiPoint> getPoints() {
        return points;
    }

    /**
     * The points list prints through List.toString, which calls each PoiPoint.toString and wraps
     * the whole result in quotes, while the id stays unquoted.
     */
    @Override public String toString() {
        return "PoiTile{" +
                "id=" + id +
                ", points='" + points + '\'' +
                '}';
    }
}
