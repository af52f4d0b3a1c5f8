/*
 * Gson model of one on-air track. Each field accepts either a capitalized key or the field's own
 * name, and the model formats the track for display and for analytics.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;

import com.google.gson.annotations.SerializedName;

public class NowPlayingItem {

    /**
     * Gson reads "EventId" or, as an alternate key, "eventId".
     */
    @SerializedName(value="EventId", alternate = "eventId")
    public int eventId;

    @SerializedName(value="TrackTitle", alternate = {"eventSongTitle"})
    public String eventSongTitle;

    @SerializedName(value="ArtistName", alternate = "eventSongArtist")
    public String eventSongArtist;

    /**
     * eventStart and eventFinish have no annotation, so Gson maps only the exact keys "eventStart"
     * and "eventFinish".
     */
    public String eventStart;
    public String eventFinish;
    @SerializedName(value="ImageUrl", alternate = "eventImageUrl")
    public String eventImageUrl;
    @SerializedName(value = "ImageUrlSmall", alternate = "eventImageUrlSmall")
    public String eventImageUrlSmall;

    @Override
    public String toString() {
        // Omits eventStart and both image URLs; used for logging in NowPlayingFeed.
        return "NowPlayingItem{" +
                "eventId='" + eventId + '\'' +
                ", eventSongTitle='" + eventSongTitle + '\'' +
                ", eventSongArtist='" + eventSongArtist + '\'' +
                ", eventFinish='" + eventFinish + '\'' +
                '}';
    }

    public String getTrackInfo() {
        return getTrackInfo(" - ");
    }

    /**
     * Returns null when there is no title, and the title alone when there is no artist. The
     * separator is padded with a space on each side: title "Song", artist "Band" and separator
     * "by" give "Song by Band".
     */
    public String getTrackInfo(String separatorText) {
        String trackInfo = null;

        if (eventSongTitle != null && ! eventSongTitle.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(eventSongTitle);
            if (eventSongArtist != null && ! eventSongArtist.isEmpty()) {
                sb.append(" ").append(separatorText).append(" ").append(eventSongArtist);
            }
            trackInfo = sb.toString();
        }

        return trackInfo;
    }

    private static final SimpleDateFormat eventTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Example: station "Radio X" gives "Radio X | Band | Song". If the artist or the title is
     * missing, the result is "Radio X | None | None", and a null station drops the leading part.
     */
    public String getAnalyticsTrackInfo(String stationName) {
        StringBuilder sb = new StringBuilder();

        if (stationName != null) {
            sb.append(stationName).append(" | ");
        }

        if (eventSongArtist == null || eventSongArtist.isEmpty() || eventSongTitle == null || eventSongTitle.isEmpty()) {
            sb.append("None | None");
        } else {
            sb.append(eventSongArtist).append(" | ").append(eventSongTitle);
        }

        return sb.toString();
    }

}
