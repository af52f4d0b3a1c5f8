package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import java.io.Serializable;
import java.util.List;

import xh.b_2;

/**
 * Tile id plus its postcodes. The list may be null if absent from the payload.
 */
public class SeiTile implements Serializable {

    private static final long serialVersionUID = 5865773817354496442L;

    @b_2(value = "id")
    public String id;

    @b_2(value = "postcodes")
    public List<SeiPostcode> postcodes;

    public String getId() {
        return id;
    }

    public List<SeiPostcode> getPostcodes() {
        return postcodes;
    }

    /**
     * Labelled "PoiTile". The postcode list is printed in full inside quotes.
     */
    @Override
    public String toString() {
        return "PoiTile{" +
                "id=" + id +
                ", postcodes='" + postcodes + '\'' +
                '}';
    }
}
