/*
 * Models one recorded video of an event, filled from the feed's JSON into public fields. Its
 * getters turn the raw fields into display values: a clock-style duration, the thumbnail and HLS
 * links taken from assets, and a login flag read from key/value metadata. compareTo orders videos
 * by publishedAt, which VideoEventItem.getHighlights relies on to sort its list.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsVideo implements Serializable, Comparable<EventsVideo> {

    private static final String TAG = EventsVideo.class.getSimpleName();

    public String videoId;
    public String title;
    public String description;
    public int duration;
    public EventsAsset assets;
    public boolean panoramic;
    public boolean mp4Support;
    public ArrayList<VideoMetadata> metadata;
    public String publishedAt;


    public EventsVideo() {

    }

    /**
     * Splits duration, in seconds, into hours, minutes and seconds, pads each part to two digits,
     * and leaves out the hours part when it is zero. For example, 3725 gives 1 hour with 125 left,
     * then 2 minutes and 5 seconds, so "01:02:05"; 65 gives "01:05". Hours of 100 or more print in
     * full.
     */
    public String getDuration() {
        StringBuilder timeDisplay = new StringBuilder();

        int hours = duration / (60 * 60);
        int remainder = duration - ((hours * 60) * 60);

        int mins = remainder / 60;
        remainder = remainder - (mins * 60);
        int secs = remainder;

        if (hours > 0) {
            if (hours < 10) timeDisplay.append("0");
            timeDisplay.append(hours);
            timeDisplay.append(":");
        }

        if (mins < 10) timeDisplay.append("0");
        timeDisplay.append(mins);
        timeDisplay.append(":");

        if (secs < 10) timeDisplay.append("0");
        timeDisplay.append(secs);

        return timeDisplay.toString();
    }

    public String getThumbnailUrl() {
        return assets != null ? assets.thumbnail : null;
    }

    /**
     * Gives an empty string in place of a null title.
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    public String getVideoUrl() {
        return (assets != null) ? assets.hls : null;
    }

    /**
     * True as soon as one metadata entry has key "loginRequired" and value "yes"; a null or empty
     * list, or any other value, gives false.
     */
    public boolean isLoginRequired() {
        boolean rv = false;

        if (metadata != null && metadata.size() > 0) {
            for (VideoMetadata vm : metadata) {
                if (vm.key.equals("loginRequired") && vm.value.equals("yes")) {
                    rv = true;
                    break;
                }
            }
        }

        return rv;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventsVideo{");
        sb.append("videoId='").append(videoId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", assets=").append(assets);
        sb.append(", panoramic=").append(panoramic);
        sb.append(", mp4Support=").append(mp4Support);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Orders by publishedAt ascending, so sorting puts the oldest video first.
     * SimpleDateFormat.parse reads from the start of the string, so any text after the seconds is
     * ignored. If either value is null or does not parse, the pair compares as equal (0).
     */
    @Override
    public int compareTo(EventsVideo other) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            Date d1 = dateFormat.parse(publishedAt);
            Date d2 = dateFormat.parse(other.publishedAt);

            int mycompare = d1.compareTo(d2);
            return mycompare;
        } catch (Exception ex) {

        }

        return 0;
    }


    /**
     * One key/value pair from a video's metadata list, read by isLoginRequired.
     */
    public class VideoMetadata implements Serializable {

        public String key;
        public String value;

        private VideoMetadata() {}

    }
}
