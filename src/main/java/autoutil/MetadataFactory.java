package autoutil;

import android.support.v4.media.MediaMetadataCompat;

/**
 * Builds the media session metadata of what Android Auto shows as now playing.
 */
public final class MetadataFactory {

    private MetadataFactory() {
    }

    public static MediaMetadataCompat createNowPlayingMediaMetaData(String trackId, String artist, long duration, String albumArtUri, String description) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackId)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, description)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, albumArtUri);
        if (duration > 0) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        }
        return builder.build();
    }
}
