/*
 * Holds five area code strings that Gson reads from the keys NUTS1, NUTS2, NUTS3, LAU1 and LAU2
 * inside a postcode's geographies object.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SeiArea implements Serializable {
    private static final long serialVersionUID = 3430287434603217291L;

    /**
     * Each code starts as an empty string. With no setters or constructor here, only
     * reflection-based filling such as Gson's can change it, so a key absent from the JSON reads
     * back as empty rather than null.
     */
    @SerializedName(value = "NUTS1")
    private String nuts1 = "";

    @SerializedName(value = "NUTS2")
    private String nuts2 = "";

    @SerializedName(value = "NUTS3")
    private String nuts3 = "";

    @SerializedName(value = "LAU1")
    private String lau1 = "";

    @SerializedName(value = "LAU2")
    private String lau2 = "";

    public String getNuts1() {
        return nuts1;
    }

    public String getNuts2() {
        return nuts2;
    }

    public String getNuts3() {
        return nuts3;
    }

    public String getLau1() {
        return lau1;
    }

    public String getLau2() {
        return lau2;
    }

    @Override
    public String toString() {
        return "SeiArea{" +
                "nuts1='" + nuts1 + '\'' +
                ", nuts2='" + nuts2 + '\'' +
                ", nuts3='" + nuts3 + '\'' +
                ", lau1='" + lau1 + '\'' +
                ", lau2='" + lau2 + '\'' +
                '}';
    }
}
