/*
 * A show entry read with Gson from a feed, carrying up to three nested payloads: a listen-again
 * show, a podcast channel or a box set. Most getters read the matching field from whichever
 * payload is present. They check listen again first, then podcast, then box set, so that order
 * decides the result when more than one payload is set. Identity, analytics labels, titles and
 * images are all derived this way, while the top-level fields hold feed flags and the raw title,
 * type and id.
 */
package com.bratebex.listen.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class ShowItem {

    @SerializedName("app_url")
    public String appUrl;

    @SerializedName("is_downloadable")
    public boolean isDownloadable;

    @SerializedName("is_featured")
    public boolean isFeatured;

    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;

    @SerializedName("shuttle_url")
    public String shuttleUrl;

    @SerializedName("last_episode_published_at")
    public String lastEpisodePublishedAt;

    @SerializedName("listenagain_show")
    public ListenAgainShowItem listenAgainShow;

    @SerializedName("podcast")
    public PodcastChannelItem podcastChannel;

    @SerializedName("boxset")
    public BoxSetItem boxSet;

    public String title;
    public String type;
    public String url;
    public String id;

    @SerializedName("num_audibles")
    public int numAudibles;


    /**
     * Joins the entity type and the payload id, so a podcast with channel id 42 gives "podcast:42"
     * and an item with no payload gives "boxset:-1".
     */
    public String getAnalyticsId()
    {
        return getEntityType() + ":" + getId();
    }

    public String getAnalyticsType()
    {
        // Defaults to the box-set path, so an item with no payload at all also reports "/boxset/".
        String analyticsType = "/boxset/";

        if (listenAgainShow != null)
        {
            analyticsType = "/listenagain/";
        }
        else if (podcastChannel != null)
        {
            analyticsType = "/podcast/";
        }

        return analyticsType;
    }

    /**
     * Unlike the other getters, each payload is checked in turn rather than with else-if, so a
     * listen-again item with an empty description falls through to the podcast and then the
     * box-set description. Emptiness is tested before trimming, so a description of only spaces
     * comes back as an empty string; null means no payload had one.
     */
    public String getDescription() {

        // For listen again show...
        if (listenAgainShow != null && listenAgainShow.showDescription != null && !listenAgainShow.showDescription.isEmpty()) {
            return listenAgainShow.showDescription.trim();
        }

        // For podcast...
        if (podcastChannel != null && podcastChannel.podcastChannelDescription != null && !podcastChannel.podcastChannelDescription.isEmpty()) {
            return podcastChannel.podcastChannelDescription.trim();
        }

        // For box set...
        if (boxSet != null && boxSet.boxSetDescription != null && !boxSet.boxSetDescription.isEmpty()) {
            return boxSet.boxSetDescription.trim();
        }

        return null;
    }

    public String getEntityType() {
        String type = "boxset";

        if (listenAgainShow != null) {
            type = "listenagain_show";
        } else if (podcastChannel != null) {
            type = "podcast";
        }

        return type;
    }

    /**
     * Prefers the square listen-again image over the plain one; podcasts and box sets have a
     * single image field each, and null comes back when no payload is set.
     */
    public String getHighlightedImageUrl() {
        String url = null;

        if (listenAgainShow != null) {
            if (listenAgainShow.showSquareImageUrl != null) {
                url = listenAgainShow.showSquareImageUrl;
            } else {
                url = listenAgainShow.showImageUrl;
            }
        } else if (podcastChannel != null) {
            url = podcastChannel.podcastChannelImageUrl;
        } else if (boxSet != null) {
            url = boxSet.boxSetImageUrl;
        }

        return url;
    }

    public String getHighlightedTitle() {
        String title = null;

        if (listenAgainShow != null) {
            title = listenAgainShow.showTitle.trim();
        } else if (podcastChannel != null) {
            title = podcastChannel.podcastChannelTitle.trim();
        } else if (boxSet != null) {
            // Box sets show their subtitle when one is present and fall back to the title, unlike
            // getTitle, which always uses the box-set title.
            title = (boxSet.boxSetSubtitle != null) ? boxSet.boxSetSubtitle.trim() : boxSet.boxSetTitle.trim();
        }

        return title;
    }

    /**
     * Returns -1 when no payload is set; this value is also the key under which the feed maps the
     * show.
     */
    public int getId() {
        int id = -1;

        // For listen again show...
        if (listenAgainShow != null) {
            id = listenAgainShow.showId;
        }

        // For podcast...
        else if (podcastChannel != null) {
            id = podcastChannel.podcastChannelId;
        }

        // For box set...
        else if (boxSet != null) {
            id = boxSet.boxSetId;
        }

        return id;
    }

    /**
     * Always picks the wide image variant of the payload, in contrast to getHighlightedImageUrl.
     */
    public String getImageUrl() {
        String url = null;

        // For listen again show...
        if (listenAgainShow != null) {
            url = listenAgainShow.showWideImageUrl;
        }

        // For podcast...
        else if (podcastChannel != null) {
            url = podcastChannel.podcastChannelWideImageUrl;
        }

        // For box set...
        else if (boxSet != null) {
            url = boxSet.boxSetWideImageUrl;
        }

        return url;
    }

    public Date getLastEpisodePublishedDate() {
        // Expects year-month-day and a 24-hour time separated by one space, read in the JVM's
        // default time zone; unparsable text is swallowed below and yields null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(lastEpisodePublishedAt);
        } catch (ParseException e) {
        }

        return parsedDate;
    }

    /**
     * Uses the same listen again, podcast, box set order, falling to the box set whenever neither
     * of the other two is set.
     */
    public String getStationCode() {
        if (listenAgainShow != null) {
            return listenAgainShow.stationCode;
        } else if (podcastChannel != null) {
            return podcastChannel.stationCode;
        } else  {
            return boxSet.stationCode;
        }
    }

    /**
     * The top-level title counts only when no payload exists; it is trimmed like the payload
     * titles.
     */
    public String getTitle() {
        String title = null;

        // For listen again show...
        if (listenAgainShow != null) {
            title = listenAgainShow.showTitle.trim();
        }

        // For podcast...
        else if (podcastChannel != null) {
            title = podcastChannel.podcastChannelTitle.trim();
        }

        // For box set...
        else if (boxSet != null) {
            title = boxSet.boxSetTitle.trim();
        }

        // Otherwise, we'll just use the standard title...
        else if (this.title != null) {
            title = this.title.trim();
        }

        return title;
    }

    public boolean isAdultsOnly()
    {
        boolean isAdultsOnly = false;
        // Only box sets carry an adults-only flag, so listen-again and podcast items always report
        // false.
        if (boxSet != null && boxSet.boxSetAdultsOnly)
        {
            isAdultsOnly = true;
        }

        return isAdultsOnly;
    }

    public boolean isSerialPodcast() {
        // Matches the episode type "serial" regardless of case; items without a podcast channel
        // are never serial.
        if (podcastChannel != null && podcastChannel.podcastChannelEpisodeType != null && podcastChannel.podcastChannelEpisodeType.equalsIgnoreCase("serial")) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Prints only the raw top-level title and type, not the payload-derived title.
        return "ShowItem{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", isPremiumOnly='" + isPremiumOnly + '\'' +
                '}';
    }
}
