/*
 * Models one audio item deserialized with Gson, whose content sits in one of three nested objects:
 * a podcast episode, a box set episode or a listen-again entry. Each accessor checks them in that
 * order and reads the matching field from the first one that is non-null. Timestamps arrive as
 * "yyyy-MM-dd HH:mm:ss" strings and are parsed fresh on each call to build display text, expiry
 * checks and dates. toAudibleOnDemandItem flattens everything into the player-side
 * AudibleOnDemandItem, including the Chromecast metadata.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

import app.api.TimeFormatter;

public class AudibleItem implements Serializable {
    public String id;
    /**
     * The SerializedName annotations map the feed's snake_case JSON keys onto these fields; any of
     * the three nested objects may be absent.
     */
    @SerializedName("boxset_episode")
    public BoxSetEpisodeItem boxSetEpisode;
    @SerializedName("podcast_episode")
    public PodcastEpisodeItem podcastEpisode;
    @SerializedName("listenagain")
    public ListenAgainItem listenAgain;
    public String title;
    public String show;
    @SerializedName("published_at")
    public String publishedAt;
    /**
     * Treated as seconds by the duration formatting below.
     */
    public int duration;
    public String type;
    @SerializedName("is_downloadable")
    public boolean isDownloadable;
    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;
    @SerializedName("shuttle_url")
    public String shuttleUrl;

    /**
     * For example, type "podcast_episode" with podcast id 42 gives "podcast_episode:42"; with no
     * nested object the id part is -1.
     */
    public String getAnalyticsId() {
        return type + ":" + getId();
    }

    /**
     * Podcast wins over box set, which wins over listen again, so if several nested objects are
     * present only the first is read; the other per-type accessors follow the same order.
     */
    public String getAudioUrl() {
        if (podcastEpisode != null) return podcastEpisode.podcastExtMediaUrl;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeMediaUrl;
        if (listenAgain != null) return listenAgain.mediaUrl;
        return null;
    }

    /**
     * Any type other than the two checked, including "listenagain", maps to "listen again"; a null
     * type throws NullPointerException.
     */
    public String getCategory() {
        if (this.type.equals("podcast_episode")) {
            return "podcast";
        } else if (this.type.equals("boxset_episode")) {
            return "box set";
        }
        return "listen again";
    }

    public String getDescription() {
        if (podcastEpisode != null) return podcastEpisode.podcastDescription;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeDescription;
        if (listenAgain != null) return listenAgain.scheduleDescription;
        return null;
    }

    /**
     * Worked cases: 3900 s gives 65 total minutes, 1 hour and 5 minutes, reaching the combined
     * format; 3600 s gives 1 hour with 0 minutes; 120 s gives 0 hours and 2 minutes.
     */
    public String getDurationHoursMins() {
        // Calculate total minutes.
        int totalMinutes = duration / 60;

        // Calculate hours.
        int hours = totalMinutes / 60;

        // Calculate remaining minutes.
        int minutes = totalMinutes % 60;

        // Anything under a minute, including 0, is shown as one minute rather than zero.
        if (duration < 60) {
            return String.format("1 %s", ListenMainApplication.getInstance().getLanguageString("time_minute"));
        } else {
            if (minutes == 0) {
                if (hours == 1) {
                    return String.format("%d  %s", hours, ListenMainApplication.getInstance().getLanguageString("time_hour"));
                }
                return String.format("%d %s", hours, ListenMainApplication.getInstance().getLanguageString("time_hours"));
            } else {
                if (hours == 0) {
                    if (minutes == 1) {
                        return String.format("1 %s", ListenMainApplication.getInstance().getLanguageString("time_minute"));
                    }
                    return String.format("%d %s", minutes, ListenMainApplication.getInstance().getLanguageString("time_minutes"));
                }
                // Both hours and minutes are non-zero here, so the two counts are joined with
                // their unit strings.
                return String.format("%d %s %d %s", hours, ListenMainApplication.getInstance().getLanguageString("time_hours"), minutes, ListenMainApplication.getInstance().getLanguageString("time_minutes"));
            }
        }
    }

    public String getExpiry() {
        if (podcastEpisode != null) return podcastEpisode.podcastExpiry;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeExpiryDate;
        if (listenAgain != null) return listenAgain.scheduleExpiresAt;
        return null;
    }

    /**
     * Returns null when there is no expiry or it cannot be parsed; otherwise the parsed instant in
     * epoch milliseconds is passed to TimeFormatter.
     */
    public String getExpiryInfo() {
        String expiration = getExpiry();
        if (expiration == null) return null;

        Date date;
        // SimpleDateFormat parses in the default time zone, so the same string maps to different
        // instants on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(expiration);
            return TimeFormatter.getTimeUntil(date.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public int getId() {
        if (podcastEpisode != null) return podcastEpisode.podcastId;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeId;
        if (listenAgain != null) return listenAgain.scheduleId;
        return -1;
    }

    public String getImageUrl() {
        if (podcastEpisode != null) return podcastEpisode.podcastImageUrl;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeImageThumbnailUrl;
        if (listenAgain != null) return listenAgain.scheduleImageUrl;
        return null;
    }

    public String getImageWideUrl() {
        if (podcastEpisode != null) return podcastEpisode.podcastWideImageUrl;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeWideImageUrl;
        if (listenAgain != null) return listenAgain.scheduleWideImageUrl;
        return null;
    }

    /**
     * Builds "pubdate • <later_expires_in> <time> • duration", leaving out the middle part when
     * getExpiryInfo returns null.
     */
    public String getInfo() {
        StringBuilder info = new StringBuilder();

        info.append(getPubDateText());

        // expiry date
        String expiry = getExpiryInfo();
        if (expiry != null) {
            info.append(" \u2022 ").append(ListenMainApplication.getInstance().getLanguageString("later_expires_in")).append(" ").append(expiry);
        }

        info.append(" \u2022 ").append(getDurationHoursMins());

        return info.toString();
    }

    public String getInfoNoExpiry() {
        StringBuilder info = new StringBuilder();

        info.append(getPubDateText()).append(" \u2022 ").append(getDurationHoursMins());

        return info.toString();
    }

    /**
     * Falls back to the current time when publishedAt is null or unparseable, since parse throws
     * on both.
     */
    public Date getPubDate() {
        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(publishedAt);
            return date;
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Returns null when publishedAt cannot be parsed, unlike getPubDate, which substitutes the
     * current time.
     */
    public String getPubDateText() {
        String date = null;
        // format pubDate
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = format.parse(publishedAt);
            date = getFormattedDate(d);
            return date;
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Returns the parent id: podcast channel, box set or show, or -1 when no nested object is set.
     */
    public int getShowId() {
        if (podcastEpisode != null) return podcastEpisode.podcastChannelId;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetId;
        if (listenAgain != null) return listenAgain.showId;
        return -1;
    }

    public String getStationCode() {
        if (podcastEpisode != null) return podcastEpisode.podcastStationCode;
        if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeStationCode;
        if (listenAgain != null) return listenAgain.scheduleStationCode;
        return null;
    }

    /**
     * The all-zero timestamp is treated as meaning no expiry.
     */
    public boolean hasExpiry() {
        String expiry = getExpiry();
        return expiry != null && !expiry.equals("0000-00-00 00:00:00");
    }

    /**
     * True only when a real, parseable expiry lies before the current time; null, the all-zero
     * value and parse failures all count as not expired.
     */
    public boolean isExpired() {
        String expiration = getExpiry();
        if (expiration == null || expiration.equals("0000-00-00 00:00:00")) return false;

        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(expiration);
            return date.before(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only box set episodes whose episode type is exactly "trailer" qualify; podcasts and
     * listen-again items are never teasers.
     */
    public boolean isTeaser() {
        return boxSetEpisode != null && boxSetEpisode.boxSetEpisodeType != null && boxSetEpisode.boxSetEpisodeType.equals("trailer");
    }

    /**
     * The high and low quality URLs are both set to the single audio URL, and the id is stored as
     * a string, so a missing nested object yields "-1".
     */
    public AudibleOnDemandItem toAudibleOnDemandItem() {
        AudibleOnDemandItem item = new AudibleOnDemandItem();
        item.id = String.valueOf(getId());
        item.imageUrl = getImageUrl();
        item.wideImageUrl = getImageWideUrl();
        item.title = title;
        item.description = getDescription();
        item.hqUrl = getAudioUrl();
        item.lqUrl = getAudioUrl();
        item.publishedAt = publishedAt;
        item.duration = duration;
        item.expiry = getExpiry();
        item.type = type;
        item.smartLink = shuttleUrl;
        // Only podcasts carry season and episode numbers; other types keep the -1 defaults from
        // AudibleOnDemandItem.
        if (podcastEpisode != null) {
            item.typeId = podcastEpisode.podcastChannelId;
            item.season = podcastEpisode.podcastSeasonNumber;
            item.episode = podcastEpisode.podcastEpisodeNumber;
        } else if (boxSetEpisode != null) {
            item.typeId = boxSetEpisode.boxSetId;
        } else if (listenAgain != null) {
            item.typeId = listenAgain.showId;
        }
        item.show = show;
        item.stationCode = getStationCode();
        item.chromecastCustomMetadata = new HashMap<>();
        item.chromecastCustomMetadata.put("title", title);
        item.chromecastCustomMetadata.put("subtitle", getDescription());
        item.chromecastCustomMetadata.put("images", getImageUrl());
        // Podcasts get only mediaType and mediaId, while every other type also carries publish
        // date, duration as a string and station code. An exception thrown while filling the JSON
        // is swallowed, which can leave it partly filled.
        try {
            item.chromecastCustomData = new JSONObject();
            if (type.equals("podcast_episode")) {
                item.chromecastCustomData.put("mediaType", "podcast");
            } else {
                item.chromecastCustomData.put("mediaType", "listenagain");
                item.chromecastCustomData.put("publishDate", publishedAt);
                item.chromecastCustomData.put("duration", String.valueOf(duration));
                item.chromecastCustomData.put("stationCode", getStationCode());
            }
            item.chromecastCustomData.put("mediaId", item.id);
        } catch (Exception e) {

        }
        item.isDownloadable = isDownloadable;
        item.isPremiumOnly = isPremiumOnly;
        return item;
    }

    @Override
    public String toString() {
        return "AudibleItem{" +
                "id='" + getId() + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Formats as the unpadded day of month followed by the abbreviated month name in the default
     * locale, with no year.
     */
    public static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.get(Calendar.DATE);
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM");
        return formatter.format(date);
    }
}
