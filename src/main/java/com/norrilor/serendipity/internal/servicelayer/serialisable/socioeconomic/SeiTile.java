/*
 * Groups the postcodes that Gson reads for one tile, keyed by an id string. The postcodes list is
 * null when the JSON has no postcodes key, and its entries are used exactly as parsed.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SeiTile implements Serializable {

    private static final long serialVersionUID = 5865773817354496442L;

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "postcodes")
    public List<SeiPostcode> postcodes;

    public String getId() {
        return id;
    }

    public List<SeiPostcode> getPostcodes() {
        return postcodes;
    }

    @Override
    public String toString() {
        return "PoiTile{" +
                "id=" + id +
                ", postcodes='" + postcodes + '\'' +
                '}';
    }
}
