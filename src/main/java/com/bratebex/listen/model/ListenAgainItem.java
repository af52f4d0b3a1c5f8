/*
 * Data holder for one listen-again schedule entry, filled from JSON by Gson. Each @SerializedName
 * gives the exact key that maps to its field. Most keys are capitalised, but mediaUrl is lower
 * camel case.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ListenAgainItem {
    @SerializedName("ScheduleDescription")
    public String scheduleDescription;
    @SerializedName("ScheduleExpiresAt")
    public String scheduleExpiresAt;
    /**
     * This is an int, so when the key is absent Gson leaves it at 0 rather than null.
     */
    @SerializedName("ScheduleId")
    public int scheduleId;
    @SerializedName("ScheduleImageUrl")
    public String scheduleImageUrl;
    @SerializedName("ScheduleLargeImageUrl")
    public String scheduleLargeImageUrl;
    @SerializedName("ScheduleStationCode")
    public String scheduleStationCode;
    @SerializedName("ScheduleTitle")
    public String scheduleTitle;
    @SerializedName("ScheduleWideImageUrl")
    public String scheduleWideImageUrl;
    @SerializedName("ShowId")
    public int showId;
    @SerializedName("mediaUrl")
    public String mediaUrl;

    /**
     * Only the title and media URL are printed, so two items can look identical in logs while
     * differing in other fields.
     */
    @Override
    public String toString() {
        return "ListenAgainItem{" +
                "scheduleTitle='" + scheduleTitle + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                '}';
    }
}
