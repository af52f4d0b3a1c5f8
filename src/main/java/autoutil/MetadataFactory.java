package autoutil;

import android.support.v4.media.MediaMetadataCompat;

import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

import media.browser.MediaMetadataFactory;

/**
 * Builds the media session metadata of what Android Auto lists and shows as now playing. A listed
 * item's media id is its key in the service's metadata maps: "id|LIVE" for a station,
 * "locationId&rootStationId|LIVE" for a region, "audibleId&showId|OD" for an episode, "id|OD" for a
 * bookmark.
 */
public final class MetadataFactory {

    private MetadataFactory() {
    }

    /**
     * trackId becomes the media id. description becomes the title, and artist is both the subtitle
     * and the artist.
     */
    public static MediaMetadataCompat createNowPlayingMediaMetaData(String trackId, String artist, long duration, String albumArtUri, String description) {
        MediaMetadataCompat.Builder builder = builder(trackId, description, artist, albumArtUri)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        // A duration of zero or below is left out of the metadata.
        if (duration > 0) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        }
        return builder.build();
    }

    public static MediaMetadataCompat createMediaMetaData(StationItem station, StationListItem listItem) {
        // The list item's show info, when present, replaces the station description as the
        // subtitle.
        String subtitle = listItem != null && listItem.getShowInfo() != null ? listItem.getShowInfo() : station.getDescription();
        return item(station.getId() + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, station.getName(), subtitle, station.getLogoUrl());
    }

    public static MediaMetadataCompat createMediaMetaData(StationItem location, String rootStationId) {
        // A region key joins location and root station, for example location 12 under root 7 gives
        // "12&7|LIVE".
        return item(location.getId() + "&" + rootStationId + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, location.getName(), location.getDescription(), location.getLogoUrl());
    }

    public static MediaMetadataCompat createMediaMetaData(AudibleItem audible, ShowItem show) {
        // An episode key joins the episode and show ids. The title is the episode's, and the
        // subtitle is the show's title.
        return item(audible.id + "&" + show.id + "|" + MediaMetadataFactory.MUSIC_TYPE_OD, audible.title, show.title, audible.getImageWideUrl());
    }

    public static MediaMetadataCompat createMediaMetaData(AudibleOnDemandItem bookmark) {
        // The wide image is preferred, and imageUrl is the fallback, which may itself be null.
        return item(bookmark.id + "|" + MediaMetadataFactory.MUSIC_TYPE_OD, bookmark.title, bookmark.description,
                bookmark.wideImageUrl != null ? bookmark.wideImageUrl : bookmark.imageUrl);
    }

    static MediaMetadataCompat item(String mediaId, String title, String subtitle, String artUri) {
        return builder(mediaId, title, subtitle, artUri).build();
    }

    /**
     * The same title and art URI fill both the plain and the display keys.
     */
    private static MediaMetadataCompat.Builder builder(String mediaId, String title, String subtitle, String artUri) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artUri);
    }
}
