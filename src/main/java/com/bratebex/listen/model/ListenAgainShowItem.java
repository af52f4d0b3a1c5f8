/*
 * Data holder for one listen-again show, mapped from capitalised JSON keys by Gson through
 * @SerializedName.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ListenAgainShowItem {
    @SerializedName("ShowDescription")
    public String showDescription;
    /**
     * This is an int, so a missing ShowId leaves 0.
     */
    @SerializedName("ShowId")
    public int showId;
    @SerializedName("ShowImageUrl")
    public String showImageUrl;
    @SerializedName("ShowSquareImageUrl")
    public String showSquareImageUrl;
    @SerializedName("ShowTitle")
    public String showTitle;
    @SerializedName("ShowWideImageUrl")
    public String showWideImageUrl;
    @SerializedName("StationCode")
    public String stationCode;

    /**
     * Only showTitle is printed. The other fields never appear in logs.
     */
    @Override
    public String toString() {
        return "ListenAgainShowItem{" +
                "showTitle='" + showTitle + '\'' + '}';
    }
}
