package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.POI;

import java.util.List;

/**
 * Answer of the get_geo_points call: the POIs of the asked tiles.
 */
public class ResponsePOI {
    /**
     * Null, not empty, when the answer has no "pois" key.
     */
    @SerializedName("pois") public List<POI> pois;

    public List<POI> getPois() { return pois; }
}
