package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiTile;

import java.util.List;

/**
 * Answer of the get_socioeconomic_codes call: the postcodes and their codes, by tile.
 */
public class ResponseSocioeconomic {
    /**
     * A string, compared as given; null when absent.
     */
    @SerializedName("version") public String version;
    /**
     * Null, not empty, when the answer has no tiles.
     */
    @SerializedName("tiles") public List<SeiTile> tiles;

    public String getVersion() { return version; }

    public List<SeiTile> getTiles() { return tiles; }
}
