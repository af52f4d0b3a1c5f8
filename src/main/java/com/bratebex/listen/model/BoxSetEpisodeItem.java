/*
 * Holds one box set episode as read by Gson, whose SerializedName annotations map each capitalised
 * JSON key onto the matching public field.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class BoxSetEpisodeItem
{

    @SerializedName("BoxSetEpisodeDescription") public String boxSetEpisodeDescription;

    @SerializedName("BoxSetEpisodeExpiryDate") public String boxSetEpisodeExpiryDate;

    @SerializedName("BoxSetEpisodeId") public int boxSetEpisodeId;

    @SerializedName("BoxSetEpisodeImageThumbnailUrl") public String boxSetEpisodeImageThumbnailUrl;

    @SerializedName("BoxSetEpisodeMediaUrl") public String boxSetEpisodeMediaUrl;

    @SerializedName("BoxSetEpisodeStationCode") public String boxSetEpisodeStationCode;

    @SerializedName("BoxSetEpisodeTitle") public String boxSetEpisodeTitle;

    @SerializedName("BoxSetEpisodeType") public String boxSetEpisodeType;

    @SerializedName("BoxSetEpisodeWideImageUrl") public String boxSetEpisodeWideImageUrl;

    /**
     * Same JSON key and type as the id field of BoxSetItem.
     */
    @SerializedName("BoxSetId") public int boxSetId;

    /**
     * Prints only the title and media URL; the other eight fields are left out.
     */
    @Override
    public String toString()
    {
        return "BoxSetEpisodeItem{" +
                "boxSetEpisodeTitle='" + boxSetEpisodeTitle + '\'' +
                ", boxSetEpisodeMediaUrl='" + boxSetEpisodeMediaUrl + '\'' +
                '}';
    }
}
