/*
 * Player-side audio item that extends OnDemandItem with flat fields, mostly filled by
 * AudibleItem.toAudibleOnDemandItem. Its getters turn those raw fields into display text: duration
 * in hours and minutes, publish date, expiry status and season and episode labels. Expiry strings
 * use the "yyyy-MM-dd HH:mm:ss" pattern, with an all-zero value meaning no expiry, and are parsed
 * again on every call. clone builds a new instance and copies the fields across by assignment.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.player.OnDemandItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.api.TimeFormatter;

public class AudibleOnDemandItem extends OnDemandItem {
    public String type;
    public String show;
    /**
     * -1 marks an unknown season or episode; getSeasonEpisodeInfo leaves out any part still
     * holding -1.
     */
    public int season = -1;
    public int episode = -1;
    public int typeId;
    /**
     * Length in seconds, as assumed by getDurationMs and getDurationHoursMins.
     */
    public int duration = 0;
    public boolean isDownloadable;
    public boolean isPremiumOnly;
    public String publishedAt;
    public String expiry;
    public String smartLink;
    public String stationCode;
    public int order = -1;
    public String handle;
    public String wideImageUrl;
    public String stationNielsenVcid;

    public String getAnalyticsId() {
        return type + ":" + id;
    }

    public String getCategory() {
        if (type.equals("podcast_episode")) return "podcast";
        if (type.equals("boxset_episode")) return "box set";
        return "listen again";
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Unlike the AudibleItem version, this builds only the non-zero parts. 3900 s gives "1
     * <time_hour> 5 <time_minutes>", 3600 s gives just the hour part, and anything under 60 s
     * gives an empty string.
     */
    public String getDurationHoursMins() {
        ListenMainApplication app = ListenMainApplication.getInstance();
        // Calculate total minutes.
        int totalMinutes = duration / 60;

        // Calculate hours.
        int hours = totalMinutes / 60;

        // Calculate remaining minutes.
        int minutes = totalMinutes % 60;

        StringBuilder info = new StringBuilder();
        if (hours > 0) {
            info.append(hours).append(" ");
            if (hours == 1) info.append(app.getLanguageString("time_hour"));
            else info.append(app.getLanguageString("time_hours"));
        }
        if (minutes > 0) {
            // Adds a separating space only when an hour part was already written.
            if (info.length() > 0) {
                info.append(" ");
            }
            info.append(minutes).append(" ");
            if (minutes == 1) info.append(app.getLanguageString("time_minute"));
            else info.append(app.getLanguageString("time_minutes"));
        }
        return info.toString();
    }

    /**
     * Computed in int arithmetic, so durations above 2147483 seconds overflow.
     */
    public int getDurationMs() {
        return duration * 1000;
    }

    /**
     * Returns the current time when expiry is null, all-zero or unparseable, so callers can't tell
     * those cases apart from an item expiring now.
     */
    public Date getExpiryDate() {
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            Date date;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = format.parse(expiry);
                return date;
            } catch (Exception e) {
                return new Date();
            }
        }
        return new Date();
    }

    /**
     * Unlike hasExpiry, this does not exclude the all-zero value. That value fails parsing only if
     * the formatter rejects it; otherwise it is handed to TimeFormatter.
     */
    public String getExpiryInfo() {
        if (expiry != null) {
            Date date;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = format.parse(expiry);
                return TimeFormatter.getTimeUntil(date.getTime());
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public String getHandle() {
        return handle == null ? "" : handle;
    }

    /**
     * An expired item shows the <later_expired> text and no duration; otherwise it shows the
     * optional expiry part followed by the duration.
     */
    public String getInfo() {
        StringBuilder info = new StringBuilder();

        // pub date
        String pubDate = getPubDate();
        info.append(pubDate);

        // expiry date
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (isExpired()) {
            info.append(" \u2022 ").append(app.getLanguageString("later_expired"));
        } else {
            String expiry = getExpiryInfo();
            if (expiry != null) {
                info.append(" \u2022 ").append(app.getLanguageString("later_expires_in")).append(" ").append(expiry);
            }
            // duration
            info.append(" \u2022 ").append(getDurationHoursMins());
        }
        return info.toString();
    }

    /**
     * Gives the "d MMM" form of publishedAt, or null if parsing fails.
     */
    public String getPubDate() {
        String date = null;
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
     * Returns 0 when publishedAt is missing or unparseable, so such items sort as the oldest by
     * this value.
     */
    public long getPubDateMs() {
        long pubDateMs = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = format.parse(publishedAt);
            pubDateMs = d.getTime();
            return pubDateMs;
        } catch (Exception e) {
            return pubDateMs;
        }
    }

    /**
     * With seasonText "Season", episodeText "Episode", season 2, episode 5 and a serial show, this
     * gives "Season 2 • Episode 5"; for a non-serial or null show it gives "Episode 5". If the
     * season is shown but the episode is -1, the result ends with the bullet.
     */
    public String getSeasonEpisodeInfo(String seasonText, String episodeText, ShowItem showItem) {
        StringBuilder info = new StringBuilder();
        if (season != -1 && showItem != null && showItem.isSerialPodcast()) {
            info.append(seasonText).append(" ").append(season).append(" \u2022 ");
        }
        if (episode != -1) {
            info.append(episodeText).append(" ").append(episode);
        }
        return info.toString();
    }

    public String getShow() {
        return show == null ? "" : show;
    }

    /**
     * Maps the item type to a show type: "boxset_episode" gives "boxset", "listenagain" gives
     * "listenagain_show", and every other value gives "podcast".
     */
    public String getShowType() {
        if (type.equals("boxset_episode")) return "boxset";
        if (type.equals("listenagain")) return "listenagain_show";
        return "podcast";
    }

    public String getSmartLink() {
        return smartLink == null ? "" : smartLink;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean hasExpiry() {
        return expiry != null && !expiry.equals("0000-00-00 00:00:00");
    }

    /**
     * Compared against the current time in the default time zone; parse failures count as not
     * expired.
     */
    public boolean isExpired() {
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            Date today = new Date();
            Date date;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = format.parse(expiry);
                if (date.before(today)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The Chromecast JSON object and metadata map are copied by reference, so the clone and the
     * original share them.
     */
    @Override
    public Object clone() {
        AudibleOnDemandItem item = new AudibleOnDemandItem();
        item.id = this.id;
        item.title = this.title;
        item.description = this.description;
        item.hqUrl = this.hqUrl;
        item.lqUrl = this.lqUrl;
        item.imageUrl = this.imageUrl;
        item.mimeType = this.mimeType;
        item.remoteUrlForChromecast = this.remoteUrlForChromecast;
        item.chromecastCustomData = this.chromecastCustomData;
        item.chromecastCustomMetadata = this.chromecastCustomMetadata;
        item.expiry = this.expiry;
        item.publishedAt = this.publishedAt;
        item.duration = this.duration;
        item.type = this.type;
        item.typeId = this.typeId;
        item.smartLink = this.smartLink;
        item.season = this.season;
        item.episode = this.episode;
        item.show = this.show;
        item.handle = this.handle;
        item.stationCode = this.stationCode;
        item.wideImageUrl = this.wideImageUrl;
        item.order = this.order;
        item.stationNielsenVcid = this.stationNielsenVcid;
        return item;
    }

    @Override
    public String toString() {
        return "AudibleOnDemandItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", wideImageUrl='" + wideImageUrl + '\'' +
                '}';
    }

    /**
     * Gives the same "d MMM" format as AudibleItem.getFormattedDate, using the default locale.
     */
    public static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.get(Calendar.DATE);
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM");
        return formatter.format(date);
    }
}
