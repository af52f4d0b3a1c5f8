/*
 * Holds one box set record as read by Gson, mapping each capitalised JSON key onto a public field
 * through SerializedName.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class BoxSetItem
{
    @SerializedName("BoxSetAdultsOnly") public boolean boxSetAdultsOnly;

    @SerializedName("BoxSetDescription") public String boxSetDescription;

    @SerializedName("BoxSetId") public int boxSetId;

    @SerializedName("BoxSetImageUrl") public String boxSetImageUrl;

    @SerializedName("BoxSetWideImageUrl") public String boxSetWideImageUrl;

    @SerializedName("BoxSetSubtitle") public String boxSetSubtitle;

    @SerializedName("BoxSetTitle") public String boxSetTitle;

    @SerializedName("StationId") public int stationId;

    @SerializedName("StationCode") public String stationCode;

    /**
     * Prints only the title and subtitle, written back to back with no separator between the two
     * parts.
     */
    @Override
    public String toString()
    {
        return "BoxSetItem{" +
                "boxSetTitle='" + boxSetTitle + '\'' +
                "boxSetSubtitle='" + boxSetSubtitle + '\'' +
                '}';
    }
}
