/*
 * Models one video event from the feed and answers time-based questions about it. Its timestamps
 * stay as strings, and updateTimezones must run once after loading so each parses with the pattern
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ. Every date method builds a fresh SimpleDateFormat, and those that
 * test the present read the device clock at call time. Two windows are used: startAt to endAt for
 * the whole event, and liveStartAt to liveEndAt for its live part. Identity rests on id alone.
 */
package com.bratebex.listen.model.video;

import android.graphics.Color;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VideoEventItem implements Serializable {

    private static final String TAG = VideoEventItem.class.getSimpleName();

    private static final int MS_IN_AN_HOUR = 60 * 60 * 1000;

    public int id;
    public String status;
    public String slug;
    public String title;
    public String description;
    public String eventType;
    public String startAt;
    public String endAt;
    public String liveStartAt;
    public String liveEndAt;
    public String createdAt;
    public String updatedAt;
    public String highlightColour;
    public boolean isFeaturedEvent;
    public String imageHeroSmall;
    public String imageHeroLarge;
    public boolean isLivePopupEnabled;
    public String livePopupTitle;
    public String livePopupDescription;
    public String livePopupImageHero;
    public String livePopupButtonText;
    public String livePopupButtonUrl;
    public ArrayList<Integer> stationIds;
    public ArrayList<Integer> regionIds;
    public ArrayList<Integer> appIds;
    public ArrayList<EventsLiveStream> eventsLivestreams;
    public ArrayList<EventsShuttleLink> eventsShuttlelinks;
    public ArrayList<EventsVideo> videos;
    public boolean isPremiumOnly;
    public boolean isLoginRequired;


    /**
     * Two items are equal when their ids match, whatever their other fields hold; the feed depends
     * on this to drop the first featured event from its lists. hashCode uses the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoEventItem that = (VideoEventItem) o;
        return Objects.equals(id, that.id);
    }

    /**
     * Splits the time from now until liveStartAt into whole days, hours and minutes, taking each
     * part off the remainder before the next. For example, 90,061,000 ms gives 1 day with
     * 3,661,000 left, then 1 hour with 61,000 left, then 1 minute. Once the start has passed, the
     * difference is negative, and because TimeUnit truncates toward zero each part is zero or
     * negative. If liveStartAt is null or unparsable, the countdown is returned without any setter
     * called.
     */
    public VideoEventCountdown getCountdown() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM, H:mma");
        SimpleDateFormat onDemanddisplayDateFormat = new SimpleDateFormat("d MMM");
        VideoEventCountdown countdown = new VideoEventCountdown();

        try {
            Date eventStartDate = dateFormat.parse(liveStartAt);
            long diffInMs = eventStartDate.getTime() - System.currentTimeMillis();

            int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diffInMs);
            diffInMs -= TimeUnit.DAYS.toMillis(diffInDays);

            int diffInHrs = (int) TimeUnit.MILLISECONDS.toHours(diffInMs);
            diffInMs -= TimeUnit.HOURS.toMillis(diffInHrs);

            int diffInMins = (int) TimeUnit.MILLISECONDS.toMinutes(diffInMs);
            diffInMs -= TimeUnit.MINUTES.toMillis(diffInMins);

            long diffInSecs = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

            countdown.setDays(diffInDays);
            countdown.setHours(diffInHrs);
            countdown.setMinutes(diffInMins);

        } catch (Exception ex) {

        }

        return countdown;
    }

    /**
     * Uses the same split as getCountdown but measures to endAt, the end of the whole event rather
     * than of its live part.
     */
    public VideoEventCountdown getCountdownUntilExpiry() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM, H:mma");
        SimpleDateFormat onDemanddisplayDateFormat = new SimpleDateFormat("d MMM");
        VideoEventCountdown countdown = new VideoEventCountdown();

        try {
            Date eventEndDate = dateFormat.parse(endAt);
            long diffInMs = eventEndDate.getTime() - System.currentTimeMillis();

            int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diffInMs);
            diffInMs -= TimeUnit.DAYS.toMillis(diffInDays);

            int diffInHrs = (int) TimeUnit.MILLISECONDS.toHours(diffInMs);
            diffInMs -= TimeUnit.HOURS.toMillis(diffInHrs);

            int diffInMins = (int) TimeUnit.MILLISECONDS.toMinutes(diffInMs);
            diffInMs -= TimeUnit.MINUTES.toMillis(diffInMins);

            long diffInSecs = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

            countdown.setDays(diffInDays);
            countdown.setHours(diffInHrs);
            countdown.setMinutes(diffInMins);

        } catch (Exception ex) {

        }

        return countdown;
    }

    /**
     * Reformats createdAt as the day, short month, 24-hour hour and minutes, then the AM/PM
     * marker, in the device's default time zone and locale. Returns "<Unknown date>" when
     * createdAt is null or unparsable. getEndAtDate and getLiveStartAtDate do the same for their
     * own fields.
     */
    public String getCreatedAtDate() {

        SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM, H:mma");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String newDate = "";

        try {
            Date d = sdf.parse(createdAt);
            newDate = sdf1.format(d);
        } catch (Exception ex) {
            newDate = "<Unknown date>";
        }

        return newDate;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Gives the length of the live window in whole seconds, truncated; a 90-minute window is
     * 5,400,000 ms, so 5400. Returns 0 if either live time is missing or unparsable, and a
     * negative value if liveEndAt comes before liveStartAt.
     */
    public int getDurationSecs() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date start = dateFormat.parse(liveStartAt);
            Date end = dateFormat.parse(liveEndAt);
            long diff = end.getTime() - start.getTime();
            int diffSecs = (int) (diff / 1000);

            return diffSecs;
        } catch (Exception ex) {

        }

        return 0;
    }

    public String getEndAtDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM, H:mma");
        String newDate = "";

        try {
            Date d = sdf.parse(endAt);
            newDate = sdf1.format(d);
        } catch (Exception ex) {
            newDate = "<Unknown date>";
        }

        return newDate;
    }

    /**
     * Accepts whatever Color.parseColor accepts, such as #RRGGBB; an unknown colour string throws
     * IllegalArgumentException.
     */
    public int getHighlightColor() {
        return Color.parseColor(highlightColour);
    }

    /**
     * Sorts the videos field in place, oldest publishedAt first, and returns that same list, so
     * the stored order changes for every later reader. Returns null when videos is null.
     */
    public List<EventsVideo> getHighlights() {

        if (videos != null) {
            Collections.sort(videos);
        }

        return videos;
    }

    /**
     * The feed's getEvent compares against this decimal string form of id.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getImageHeroLargeUrl() {
        return imageHeroLarge;
    }

    public String getImageHeroSmallUrl() {
        return imageHeroSmall;
    }

    public String getLiveStartAtDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM, H:mma");
        String newDate = "";

        try {
            Date d = sdf.parse(liveStartAt);
            newDate = sdf1.format(d);
        } catch (Exception ex) {
            newDate = "<Unknown date>";
        }

        return newDate;
    }

    /**
     * Fills the #DAY# placeholder in the given template with liveStartAt as day and short month.
     * When liveStartAt is missing or unparsable, the template comes back unchanged, placeholder
     * included.
     */
    public String getRecordedDate(String recordedFormatted) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM");
        String newDate = "";

        try {
            Date d = sdf.parse(liveStartAt);
            newDate = recordedFormatted.replace("#DAY#", sdf1.format(d));
        } catch (Exception ex) {
            newDate = recordedFormatted;
        }

        return newDate;
    }

    // Prefers an exact app and station match, else the first link for the app
    public String getShuttleLinkUrl(int appId, int stationId) {

        // Returns null when there are no links or none carries the requested app. For example,
        // with links for (app 1, station 2) and (app 1, station 5), asking for (1, 5) gives the
        // second URL, (1, 9) gives the first, and (2, 5) gives null.
        String rv = null;
        EventsShuttleLink backupLink = null;

        if (eventsShuttlelinks != null && eventsShuttlelinks.size() > 0) {

            for (EventsShuttleLink isl : eventsShuttlelinks) {

                // Only the first link for the app is kept as the backup; later links with the same
                // app do not replace it.
                if (backupLink == null && isl.appId == appId) {
                    backupLink = isl;
                }

                if (isl.appId == appId && isl.stationId == stationId) {
                    rv = isl.shuttlelinkUrl;
                    break;
                }
            }

            if (rv == null && backupLink != null) {
                rv = backupLink.shuttlelinkUrl;
            }
        }

        return rv;
    }

    /**
     * Trims surrounding whitespace; a null title stays null.
     */
    public String getTitle() {
        return title != null ? title.trim() : null;
    }

    /**
     * Returns the hls link of the first live stream that has assets; streams without assets are
     * skipped, and the returned link itself may still be null.
     */
    public String getVideoUrl() {

        String rv = null;

        if (eventsLivestreams != null && eventsLivestreams.size() > 0) {

            for (EventsLiveStream vls : eventsLivestreams) {

                if (vls.assets != null) {
                    rv = vls.assets.hls;
                    break;
                }
            }
        }

        return rv;
    }

    /**
     * Same test as hasVideos: the list exists and is not empty.
     */
    public boolean hasHighlights() {
        return (videos != null && videos.size() > 0) ? true : false;
    }

    public boolean hasLivePopup() {
        return isLivePopupEnabled;
    }

    public boolean hasVideos() {
        return (videos != null && videos.size() > 0) ? true : false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * True only while the clock is strictly before liveStartAt; a missing or unparsable start
     * gives false.
     */
    public boolean isEarly() {

        boolean isEarly = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            // is it before event start date?
            Date now = new Date();
            Date eventStartDate = dateFormat.parse(liveStartAt);

            if (now.before(eventStartDate)) {
                isEarly = true;
            }
        } catch (Exception ex) {

        }

        return isEarly;
    }

    /**
     * Starts from true, so a null or unparsable endAt counts as expired and keeps the item out of
     * the feed's on-demand list. At the exact end instant after() is false, so the item is not yet
     * expired then.
     */
    public boolean isExpired() {

        boolean isExpired = true;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date eventEndDate = dateFormat.parse(endAt);
            Date todayDate = new Date();

            if (todayDate.after(eventEndDate)) {
                isExpired = true;
            } else {
                isExpired = false;
            }
        } catch (Exception ex) {

        }

        return isExpired;
    }

    /**
     * Requires the featured flag and a clock strictly between liveStartAt and liveEndAt; both
     * boundary instants count as not live.
     */
    public boolean isFeaturedLive() {

        boolean isLive = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        if (isFeaturedEvent) {
            try {
                Date todayDate = new Date();
                Date eventStartDate = dateFormat.parse(liveStartAt);
                Date eventEndDate = dateFormat.parse(liveEndAt);

                if (todayDate.after(eventStartDate) && todayDate.before(eventEndDate)) {
                    isLive = true;
                }
            } catch (Exception ex) {

            }
        }

        return isLive;
    }

    /**
     * Applies the same live-window test as isFeaturedLive without the featured flag; any parse
     * failure gives false.
     */
    public boolean isLive() {

        boolean isLive = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date todayDate = new Date();
            Date liveStartDate = dateFormat.parse(liveStartAt);
            Date eventEndDate = dateFormat.parse(liveEndAt);

            if (todayDate.after(liveStartDate) && todayDate.before(eventEndDate)) {
                isLive = true;
            }
        } catch (Exception ex) {

        }

        return isLive;
    }

    /**
     * Unlike isLive, this tests the whole event window from startAt to endAt, and only for an
     * eventType of exactly "livestream". The feed's featured and livestream lists depend on this
     * test.
     */
    public boolean isLivestream() {

        boolean isLive = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        if (eventType.equals("livestream")) {
            try {
                Date todayDate = new Date();
                Date liveStartDate = dateFormat.parse(startAt);
                Date eventEndDate = dateFormat.parse(endAt);

                if (todayDate.after(liveStartDate) && todayDate.before(eventEndDate)) {
                    isLive = true;
                }
            } catch (Exception ex) {

            }
        }

        return isLive;
    }

    /**
     * endAt is parsed first, so a missing or bad endAt gives false in both branches. With a
     * liveEndAt, the item qualifies after the live part ends, either while endAt is still ahead
     * or, for an eventType of "onDemand", with no end limit, and only if it has videos. Without a
     * liveEndAt, only an "onDemand" item before endAt qualifies, and videos are not checked in
     * that branch.
     */
    public boolean isOnDemand() {

        boolean isOnDemand = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date todayDate = new Date();
            Date eventEndDate = dateFormat.parse(endAt);

            if (liveEndAt != null) {

                Date liveEndAtDate = dateFormat.parse(liveEndAt);

                boolean withinLiveWindow = (todayDate.after(liveEndAtDate) && todayDate.before(eventEndDate)) ? true : false;
                boolean pastLiveWindow = (eventType != null && eventType.equals("onDemand") && todayDate.after(liveEndAtDate)) ? true : false;

                if (withinLiveWindow || pastLiveWindow) {

                    if (videos != null && videos.size() > 0) {
                        isOnDemand = true;
                    }
                }
            } else {
                if (eventType != null && eventType.equals("onDemand") && todayDate.before(eventEndDate)) {
                    isOnDemand = true;
                }
            }
        } catch (Exception ex) {

        }

        return isOnDemand;
    }

    /**
     * A null liveEndAt counts as post, so such items never reach the feed's featured or livestream
     * lists; an unparsable one gives false. Otherwise the result is true once the clock is
     * strictly after liveEndAt.
     */
    public boolean isPost() {

        boolean isPost = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date todayDate = new Date();

            if (liveEndAt != null) {
                Date liveEndAtDate = dateFormat.parse(liveEndAt);

                if (todayDate.after(liveEndAtDate)) {
                    isPost = true;
                }
            } else {
                isPost = true;
            }
        } catch (Exception ex) {

        }

        return isPost;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoEventItem{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", liveStartAt='").append(liveStartAt).append('\'');
        sb.append(", imageHeroSmall='").append(imageHeroSmall).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Rewrites the UTC suffix Z as +0000, the numeric RFC 822 offset form that pattern letter Z of
     * SimpleDateFormat reads. replace changes every Z in the string, and a second call finds none
     * left, so calling it again changes nothing.
     */
    public void updateTimezones() {

        if (startAt != null) {
            startAt = startAt.replace("Z", "+0000");
        }

        if (endAt != null) {
            endAt = endAt.replace("Z", "+0000");
        }

        if (liveStartAt != null) {
            liveStartAt = liveStartAt.replace("Z", "+0000");
        }

        if (liveEndAt != null) {
            liveEndAt = liveEndAt.replace("Z", "+0000");
        }

        if (createdAt != null) {
            createdAt = createdAt.replace("Z", "+0000");
        }

        if (updatedAt != null) {
            updatedAt = updatedAt.replace("Z", "+0000");
        }


    }
}
