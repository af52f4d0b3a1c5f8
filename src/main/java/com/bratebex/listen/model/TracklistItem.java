/*
 * Holds one track-list entry and formats its duration, play time and start offset for display.
 * Equality and hashing use only the track id, title and artist, so entries with different times or
 * positions still compare equal.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TracklistItem {

    public String			nowPlayingArtist;
    public int				nowPlayingDuration;
    public String			nowPlayingSmallImage;
    public String			nowPlayingTime;
    public String			nowPlayingTrack;
    public int				nowPlayingTrackId;

    public long startPositionMs = 0;
    public long endPositionMs = 0;
    public String liveStartTime = null;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TracklistItem that = (TracklistItem) o;
        return nowPlayingTrackId == that.nowPlayingTrackId
                && Objects.equals(nowPlayingTrack, that.nowPlayingTrack)
                && Objects.equals(nowPlayingArtist, that.nowPlayingArtist);
    }

    /**
     * Splits nowPlayingDuration by 60. For 125 this gives mins 2 and secs 5, which returns
     * "02:05"; 45 returns just "45", with no minutes part.
     */
    public String getDurationMinsSecs() {
        int mins = (int) (nowPlayingDuration/60);
        int secs = nowPlayingDuration % 60;

        return nowPlayingDuration<60
                ? String.format("%02d", secs)
                : String.format("%02d:%02d", mins, secs);
    }

    /**
     * Any parse failure, including a null nowPlayingTime, falls back to the current date.
     */
    public Date getNowPlayingDate(SimpleDateFormat sdf) {
        try {
            return sdf.parse(nowPlayingTime);
        } catch(Exception e) {
            return new Date();
        }
    }

    /**
     * Returns the raw nowPlayingTime string when parsing or formatting fails.
     */
    public String getNowPlayingDateText(SimpleDateFormat sdfIn, SimpleDateFormat sdfOut) {
        try {
            return sdfOut.format(sdfIn.parse(nowPlayingTime));
        } catch(Exception e) {
            return nowPlayingTime;
        }
    }

    /**
     * Unlike getNowPlayingDateText, an unparseable time is formatted as the current time, because
     * getNowPlayingDate never throws on a parse failure.
     */
    public String getNowPlayingTime(SimpleDateFormat sdfIn, SimpleDateFormat sdfOut) {
        try {
            return sdfOut.format(getNowPlayingDate(sdfIn));
        } catch(Exception e) {
            return nowPlayingTime;
        }
    }

    /**
     * When liveStartTime is set, it takes precedence over the position. For 3725000 ms, s is 5, m
     * is 62 % 60 = 2 and h is 1, giving "1:02:05". Below one hour the hour part is dropped, and
     * hours wrap at 24.
     */
    public String getStartHoursMinsSecs() {
        if (liveStartTime != null)
            return liveStartTime;

        int s = (int) (startPositionMs / 1000) % 60;
        int m = (int) ((startPositionMs / (1000 * 60) % 60));
        int h   = (int) ((startPositionMs / (1000 * 60 * 60)) % 24);

        if (h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", h,m,s);
        else
            return String.format(Locale.US, "%02d:%02d", m,s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nowPlayingTrackId, nowPlayingTrack, nowPlayingArtist);
    }

    @Override
    public String toString() {
        return "TracklistItem{" +
                "nowPlayingTrack='" + nowPlayingTrack + '\'' +
                ", nowPlayingArtist='" + nowPlayingArtist + '\'' +
                ", nowPlayingTime='" + nowPlayingTime + '\'' +
                ", nowPlayingDuration=" + nowPlayingDuration +
                '}';
    }
}
