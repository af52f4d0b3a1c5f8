package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;

import java.util.List;

/**
 * Answer of the get_geo_points_for_client call: the client's POI set, by tile.
 */
public class ResponseClientPoi {
    /**
     * Null when absent.
     */
    @SerializedName("set_id") public String setId;
    /**
     * Null, not an empty list, when the answer has no "tiles" key.
     */
    @SerializedName("tiles") public List<PoiTile> tiles;

    public String getSetId() { return setId; }

    public List<PoiTile> getTiles() { return tiles; }
}
