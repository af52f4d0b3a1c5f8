package media.browser;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maakt `MediaMetadataCompat`-objecten en afspeelbare items.
 
 */

public class MediaMetadataFactory {

    public static String MUSIC_TYPE_LIVE = "LIVE";
    public static String MUSIC_TYPE_OD = "OD";

    /**
     * Maakt metadataobject.

     @param mediaID uniek nummer-ID
     @param duration duur
     @param imageBitmap weergavepictogram
     @param clickOrigin URI van de albumhoes
     @param musicType titel

     @return `MediaMetadataCompat` met deze gegevens

     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static MediaMetadataCompat createMediaMetaData(String mediaID,
            long duration, Bitmap imageBitmap, String clickOrigin, String musicType) {

        // musicType is stored as the title and clickOrigin as the album art URI; no album name is
        // set.
        MediaMetadataCompat retVal = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,        mediaID)

                // Geef de lengte van de track door
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,          duration)

                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,    imageBitmap)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,   clickOrigin)

                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,           musicType)
                .build();

        return retVal;
    }

    /**
     * Maakt metadataobject dat nu wordt afgespeeld.

     @param mediaID Uniek nummer
     @param title Albumnaam
     @param duration Nummerduur
     @param clickOrigin URI van de albumhoes
     @param source Titel

     @return `MediaMetadataCompat` met deze gegevens, zonder pictogram

     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static MediaMetadataCompat createNowPlayingMediaMetaData(String mediaID,
            String title,long duration, String clickOrigin, String source) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,   mediaID)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,      title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,     duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, clickOrigin)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,      source)
                .build();
    }

    /**
     * Maakt een afspeelbaar item voor een MediaBrowser

     @param metadata `MediaMetadataCompat` met een `METADATA_KEY_MEDIA_ID`
     @param parentCategory ID van de categorie, voorgevoegd aan de media-ID (zie
     {@link MediaIds#createTrackMediaID(String, String)})

     @return `MediaBrowser.MediaItem` die het afspeelbare item vertegenwoordigt, of null zonder metadata

     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static MediaBrowserCompat.MediaItem createPlayableItem(
            MediaMetadataCompat metadata,
            String parentCategory) {

        // Null metadata yields null instead of an item.
        if (metadata == null) return null;

        String trackId = metadata.getString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        // The item's ID becomes "parentCategory/|trackId", so extractBrowseCategoryFromMediaID can
        // recover the category from it.
        String trackMediaId = MediaIds.createTrackMediaID(parentCategory, trackId);
        MediaMetadataCompat trackCopy = new MediaMetadataCompat.Builder(metadata)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackMediaId)
                .build();

        // FLAG_PLAYABLE marks the item as playable rather than browsable.
        MediaBrowserCompat.MediaItem bItem = new MediaBrowserCompat.MediaItem(
                trackCopy.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

        return bItem;
    }

    /**
     * Simpele methode voor het bouwen van de lijst met items.
     * Hetzelfde als {@link #createPlayableItem(MediaMetadataCompat, String)}, op
     * alle items van een map in plaats van een enkele.
     
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<MediaBrowserCompat.MediaItem> createPlayableItemsList(
            HashMap<String, MediaMetadataCompat> trackList,
            String parentCategory) {

        // A null map yields null, while an empty map yields an empty list.
        if (trackList == null) return null;
        List<MediaBrowserCompat.MediaItem> retVal = new ArrayList<>();

        // Order follows the HashMap's unspecified iteration order; map keys are ignored and each
        // track's own media ID is used.
        for (Map.Entry<String, MediaMetadataCompat> entry : trackList.entrySet()) {
            MediaMetadataCompat track = entry.getValue();
            // A null map value throws NullPointerException here.
            String trackId = track.getString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            String trackMediaId = MediaIds.createTrackMediaID(parentCategory, trackId);
            MediaMetadataCompat trackCopy = new MediaMetadataCompat.Builder(track)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackMediaId)
                    .build();

            retVal.add(new MediaBrowserCompat.MediaItem(
                    trackCopy.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        return retVal;
    }

    /**
     * Centreert de bitmap op een wit vierkant met de langste zijde als maat.
     */
    public static Bitmap squareBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }

        // Example: a 200x100 source gives a 200x200 white square with the image drawn at y = 50.
        int dim = Math.max(source.getWidth(), source.getHeight());
        int smalDim = Math.min(source.getWidth(), source.getHeight());

        // ARGB_8888 uses 4 bytes per pixel, so a 1000-pixel side costs 4,000,000 bytes.
        Bitmap output = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);

        // A square source also takes this branch and is drawn at offset 0, filling the output.
        if (source.getHeight() == smalDim) {
            canvas.drawBitmap(source, 0,
                    (dim - source.getHeight()) / 2, null);
        } else {
            canvas.drawBitmap(source, (dim - source.getWidth()) / 2, 0,
                    null);
        }

        return output;
    }

    /**
     * Same as the five-argument version but also sets the album name; musicType still becomes the
     * title.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static MediaMetadataCompat createMediaMetaData(String mediaID,
            String albumName, long duration, Bitmap imageBitmap, String clickOrigin, String musicType) {

        MediaMetadataCompat retVal = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,        mediaID)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,           albumName)

                // Geef de lengte van de track door
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,          duration)

                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,    imageBitmap)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,   clickOrigin)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,           musicType)
                .build();
        return retVal;
    }
}
