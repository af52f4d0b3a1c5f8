/*
 * Describes one postcode entry of a SeiTile: the postcode string, an integer code, two string
 * codes, and a nested SeiArea read from the geographies key.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SeiPostcode implements Serializable {

    private static final long serialVersionUID = -3985547432448485989L;

    @SerializedName(value = "postcode")
    public String postcode;

    /**
     * When its key is absent, acorn_code falls back to 0, ons_code and experianCode stay empty
     * strings, and postcode and geographies stay null. Callers therefore need to null-check
     * getSeiArea before reading its codes.
     */
    @SerializedName(value = "acorn_code")
    public int acornCode;

    @SerializedName(value = "ons_code")
    public String onsCode = "";

    @SerializedName(value = "experianCode")
    public String experianCode = "";

    @SerializedName(value = "geographies")
    public SeiArea seiArea;

    public String getPostcode() {
        return postcode;
    }

    public int getAcornCode() {
        return acornCode;
    }

    public String getOnsCode() {
        return onsCode;
    }

    public String getExperianCode() {
        return experianCode;
    }

    public SeiArea getSeiArea() {
        return seiArea;
    }


    @Override
    public String toString() {
        return "PoiPoint{" +
                "postcode='" + postcode + '\'' +
                ", acornCode=" + acornCode +
                ", onsCode=" + onsCode +
                ", experianCode=" + experianCode +
                ", seiArea=" + seiArea +
                '}';
    }
}
