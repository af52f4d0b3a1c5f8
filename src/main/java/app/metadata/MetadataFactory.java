package app.metadata;

import android.support.v4.media.MediaMetadataCompat;

import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

import media.browser.MediaMetadataFactory;

/**
 * Metadata of the Android Auto browse items. Each media id is the key that the auto service files
 * the item under ("id|LIVE", "locationId&stationId|LIVE", "audibleId&showId|OD", "id|OD"), so a
 * played media id finds its item again.
 */
public final class MetadataFactory {

    private MetadataFactory() {
    }

    /** A station of the home or all-stations list. */
    public static MediaMetadataCompat createMediaMetaData(StationItem station, StationListItem listItem) {
        String subtitle = listItem != null ? listItem.stationStrapline : station.getDescription();
        return build(station.getId() + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, station.getName(), subtitle, station.getLogoUrl(), 0);
    }

    /** One location (split) of a station. */
    public static MediaMetadataCompat createMediaMetaData(StationItem location, String stationId) {
        return build(location.getId() + "&" + stationId + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, location.getName(), location.getDescription(), location.getLogoUrl(), 0);
    }

    /** An episode of a show. */
    public static MediaMetadataCompat createMediaMetaData(AudibleItem audible, ShowItem show) {
        return build(audible.id + "&" + show.id + "|" + MediaMetadataFactory.MUSIC_TYPE_OD, audible.title, show.title, audible.getImageUrl(), audible.duration * 1000L);
    }

    /** A bookmarked episode. */
    public static MediaMetadataCompat createMediaMetaData(AudibleOnDemandItem bookmark) {
        return build(bookmark.id + "|" + MediaMetadataFactory.MUSIC_TYPE_OD, bookmark.title, bookmark.show, bookmark.imageUrl, bookmark.duration * 1000L);
    }

    private static MediaMetadataCompat build(String mediaId, String title, String subtitle, String artUri, long durationMillis) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMillis)
                .build();
    }
}
