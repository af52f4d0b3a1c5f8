/*
 * Holds one station record whose public fields are filled elsewhere, and derives display, share
 * and analytics text from its nested now-playing (stationNowPlaying) and on-air (stationOnAir)
 * data. When a value is missing, most accessors fall back to the strapline, an empty string or
 * null. getId, getPlaylistUrl and getStudioEmail first pick a split by name through
 * getStationListItemInSplit and fall back to this item. The validity checks parse start times with
 * the shared inputFormat and compare start plus duration against the clock. Equality and hashing
 * use stationId alone, while ordering uses the lower-cased stationName.
 */
package com.bratebex.listen.model;

import app.media.Logger;

import com.bratebex.listen.controller.ListenMainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

public class StationListItem implements Comparable<StationListItem>{

    public static final int DEFAULT_STREAM_DELAY_SECS = 60;
    /**
     * Shared parser for episodeStart and nowPlayingTime in isShowValid and isTrackValid; it reads
     * times in the JVM default time zone.
     */
    public static final SimpleDateFormat inputFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String stationCode;
    public String stationType;
    public String stationName;
    public String stationStrapline;
    private String stationBrandCode;
    private StationListBrandItem brand;
    public String stationHomepage;
    public String stationScheduleURL;
    public String stationStudioEmail;
    public String stationTwitter;
    public int stationAppId;
    public int stationId;
    public String stationPlaylistUrl;
    public String stationHeaderLogo;
    public String stationListenBarLogo;
    public String stationSmartLink;
    public String stationBrandColour;
    /**
     * Measured in seconds; it stays at 60 unless the loaded data overwrites it.
     */
    public int stationStreamDelay = DEFAULT_STREAM_DELAY_SECS;
    public int hasSchedule = 0;
    public int brandOrder;
    public int hlsStreamEnabled = 0;
    public int hlsInteractiveStream = 0;
    public int hlsPlayFromShowStart = 0;

    public int hlsPlayFromSongStart = 0;

    public int hlsSuperBuffer = 0;

    public int premiumEnabled = 0;

    /**
     * isPremium treats only the value 1 as premium-only; any other number counts as free.
     */
    public int premiumOnlyStation = 0;

    public int rcsSkipEnabled = 0;

    public int hlsDvrSkipEnabled = 0;

    public StationListOnAirItem stationOnAir;
    public StationListNowPlayingItem stationNowPlaying;
    /**
     * A null list means the station has no splits, and getStationListItemInSplit then answers with
     * this item.
     */
    public ArrayList<StationListItem> stationSplits;
    /**
     * StationsPageManager reads this list only from the feed's copy of a station, and resolves
     * each entry against the feed again.
     */
    public ArrayList<StationListItem> stationRelated;

    /**
     * Returns the code of the split named splitName, or this station's own code when no split has
     * that name.
     */
    public String getId(String splitName) {
        return getStationListItemInSplit(splitName).stationCode;
    }

    public String getName() {
        return this.stationName;
    }

    public String getRootId() {
        return this.stationCode;
    }

    public String getPlaylistUrl(String splitName) { return getStationListItemInSplit(splitName).stationPlaylistUrl; }

    public String getAnalyticsId() {
        return "station:" + stationCode;
    }

    /**
     * With episode true, track "Song" and artist "Band", this gives "CODE | Band | Song"; without
     * a track it gives "CODE | None | None".
     */
    public String getAnalyticsTrackInfo(boolean episode) {
        StringBuilder buf = new StringBuilder();

        if (episode) {
            buf.append(stationCode);
            buf.append(" | ");
        }

        if (hasTrackInfo()) {
            buf.append(getArtist());
            buf.append(" | ");
            buf.append(getTrack());
        } else {
            buf.append("None | None");
        }

        return buf.toString();
    }

    public String getArtist() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingArtist != null) {
            return stationNowPlaying.nowPlayingArtist;
        }
        return "";
    }

    /**
     * Never returns null: a missing or empty episode title becomes "".
     */
    public String getShow() {
        String epTitle = null;
        if (stationOnAir != null && stationOnAir.episodeTitle != null && !stationOnAir.episodeTitle.isEmpty()) {
            epTitle = stationOnAir.episodeTitle;
        }
        if (epTitle == null) {
            epTitle = "";
        }
        return epTitle;
    }

    /**
     * Uses "track - artist" when a track exists; otherwise it uses the episode title or the
     * strapline, which may itself be null.
     */
    public String getTrackOrShowInfo() {
        String trackInfo = getTrackInfo();
        if (trackInfo == null) {
            trackInfo = getShowInfo();
        }
        return trackInfo;
    }

    /**
     * Gives "Song - Band", or just "Song" when the artist is empty. It returns null only when
     * there is no non-empty track, which getTrackOrShowInfo and getShareInfo rely on.
     */
    public String getTrackInfo() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTrack != null && !stationNowPlaying.nowPlayingTrack.isEmpty()) {
            StringBuilder buf = new StringBuilder();
            buf.append(stationNowPlaying.nowPlayingTrack);
            if (stationNowPlaying.nowPlayingArtist != null && !stationNowPlaying.nowPlayingArtist.isEmpty()) {
                buf.append(" - ");
                buf.append(stationNowPlaying.nowPlayingArtist);
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * The result is null only when there is no episode title and stationStrapline is null.
     */
    public String getShowInfo() {
        if (stationOnAir != null && stationOnAir.episodeTitle != null && !stationOnAir.episodeTitle.isEmpty()) {
            return stationOnAir.episodeTitle;
        }
        return stationStrapline;
    }

    public String getTrack() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTrack != null) {
            return stationNowPlaying.nowPlayingTrack;
        }
        return "";
    }

    /**
     * When there is no track and no show title, showTitle is the strapline. If that is null,
     * the episode is left empty.
     */
    public String getShareInfo() {
        // The template is chosen by which parts are non-null: track and episode, track only, or
        // episode only. The #TRACK#, #EPISODE# and #STATION# placeholders are then replaced in the
        // chosen string.
        ListenMainApplication app = ListenMainApplication.getInstance();
        String trackTitle = getTrackInfo();
        String showTitle = getShowInfo();

        String res = "";
        if (trackTitle != null && showTitle != null) {
            res = app.getLanguageString("share_station_track_episode").replace("#TRACK#", trackTitle).replace("#EPISODE#", showTitle);
        } else if (trackTitle != null) {
            res = app.getLanguageString("share_station_track").replace("#TRACK#", trackTitle);
        } else {
            res = app.getLanguageString("share_station_episode").replace("#EPISODE#", Objects.toString(showTitle, ""));
        }
        // String.replace throws on a null replacement, so stationName must be set before sharing.
        return res.replace("#STATION#", stationName);
    }

    /**
     * Prefers the now-playing small image, then the episode image. A value counts only if it
     * starts with "http", which also accepts https; otherwise the result is null.
     */
    public String getNowPlayingSmallImageUrl() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingSmallImage != null && stationNowPlaying.nowPlayingSmallImage.startsWith("http")) {
            return stationNowPlaying.nowPlayingSmallImage;
        }
        if (stationOnAir != null && stationOnAir.episodeImageUrl != null && stationOnAir.episodeImageUrl.startsWith("http")) {
            return stationOnAir.episodeImageUrl;
        }
        return null;
    }

    /**
     * Same order as the small-image lookup, but it starts from the full-size now-playing image.
     */
    public String getNowPlayingImageUrl() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingImage != null && stationNowPlaying.nowPlayingImage.startsWith("http")) {
            return stationNowPlaying.nowPlayingImage;
        }
        if (stationOnAir != null && stationOnAir.episodeImageUrl != null && stationOnAir.episodeImageUrl.startsWith("http")) {
            return stationOnAir.episodeImageUrl;
        }
        return null;
    }

    public String getShowImageUrl() {
        if (stationOnAir != null && stationOnAir.episodeImageUrl != null && stationOnAir.episodeImageUrl.startsWith("http")) {
            return stationOnAir.episodeImageUrl;
        }
        return null;
    }

    public String getStudioEmail(String splitName) {
        return getStationListItemInSplit(splitName).stationStudioEmail;
    }

    /**
     * The show counts as valid while now is before start + episodeDuration seconds. For example, a
     * duration of 3600 ends it 3,600,000 ms after episodeStart. A null start or a parse failure
     * gives false.
     */
    public boolean isShowValid() {
        boolean isValid = false;
        if (stationOnAir != null && stationOnAir.episodeStart != null) {
            try {
                long episodeStart = inputFormat.parse(stationOnAir.episodeStart).getTime();
                long episodeEnd = episodeStart + (stationOnAir.episodeDuration * 1000);
                if (System.currentTimeMillis() < episodeEnd) {
                    isValid = true;
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        return isValid;
    }

    /**
     * Same rule as isShowValid, applied to nowPlayingTime and nowPlayingDuration.
     */
    public boolean isTrackValid() {
        boolean isValid = false;
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTime != null) {
            try {
                long trackStart = inputFormat.parse(stationNowPlaying.nowPlayingTime).getTime();
                long trackEnd = trackStart + (stationNowPlaying.nowPlayingDuration * 1000);
                if (System.currentTimeMillis() < trackEnd) {
                    isValid = true;
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        return isValid;
    }

    public boolean hasShow() {
        return stationOnAir != null && stationOnAir.episodeTitle != null && !stationOnAir.episodeTitle.isEmpty();
    }

    public boolean hasTrackInfo() {
        return stationNowPlaying != null && stationNowPlaying.nowPlayingTrack != null && !stationNowPlaying.nowPlayingTrack.isEmpty();
    }

    public boolean isEpisodeSkippable() {
        return stationOnAir != null && stationOnAir.episodeIsSkippable;
    }

    /**
     * A linked brand object takes precedence over the plain stationBrandCode field.
     */
    public String getBrandCode() {
        if (brand != null) {
            return brand.brandCode;
        } else {
            return stationBrandCode;
        }
    }

    public boolean isBrand(String brandCode) {
        // Only "radio" stations can match. stationType and brandCode must be non-null, because
        // equals is called on each.
        return stationType.equals("radio") && brandCode.equals(getBrandCode());
    }

    public StationListBrandItem getBrand() {
        return brand;
    }

    public String getBrandName() {
        if (brand != null) {
            return brand.brandName;
        } else {
            return "";
        }
    }

    public String getStationTwitter() {
        return stationTwitter;
    }

    /**
     * Matches a split by exact, case-sensitive stationName and returns the first hit. With no
     * split list or no match it returns this item, so callers never get null.
     */
    public StationListItem getStationListItemInSplit(String splitName) {
        if (stationSplits == null) {
            return this;
        }
        for (StationListItem split : stationSplits) {
            if (split.stationName.equals(splitName)) {
                return split;
            }
        }
        return this;
    }

    /**
     * Returns null when there is no non-empty track. Otherwise it copies the title, artist
     * (possibly null) and both image URLs as they are, without the "http" check.
     */
    public NowPlayingItem toNowPlayingItem() {
        Logger.debug("NOW toNowPlayingItem()");
        if (stationNowPlaying == null ||
                stationNowPlaying.nowPlayingTrack == null ||
                stationNowPlaying.nowPlayingTrack.isEmpty()) {
            return null;
        }

        NowPlayingItem nowPlaying = new NowPlayingItem();
        Logger.debug("NOW nowPlayingTrack:" + stationNowPlaying.nowPlayingTrack);
        nowPlaying.eventSongTitle = stationNowPlaying.nowPlayingTrack;
        Logger.debug("NOW nowPlayingArtist:" + stationNowPlaying.nowPlayingArtist);
        nowPlaying.eventSongArtist = stationNowPlaying.nowPlayingArtist;
        nowPlaying.eventImageUrl = stationNowPlaying.nowPlayingImage;
        nowPlaying.eventImageUrlSmall = stationNowPlaying.nowPlayingSmallImage;

        return nowPlaying;
    }

    public String getStationSmartLink() {
        return (stationSmartLink == null)? "" : stationSmartLink;
    }

    /**
     * Two items with the same stationId are equal even if every other field differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StationListItem that = (StationListItem) o;
        return Objects.equals(stationId, that.stationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stationId);
    }

    @Override
    public String toString() {
        return "StationListItem{" +
                "stationName='" + stationName + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", hlsDvrSkipEnabled='" + hlsDvrSkipEnabled + '\'' +
                ", rcsSkipEnabled='" + rcsSkipEnabled + '\'' +
                ", isPremiumOnly='" + isPremium() + '\'' +
                '}';
    }

    public boolean isPremium() {
        return premiumOnlyStation == 1;
    }

    /**
     * Compares case-insensitively by lower-casing both names, so a null stationName on either side
     * throws.
     */
    @Override
    public int compareTo(StationListItem o) {
        return this.stationName.toLowerCase().compareTo(o.stationName.toLowerCase());
    }
}
