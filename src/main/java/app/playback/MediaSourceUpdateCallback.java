package app.playback;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Lets the app replace or wrap an on-demand item's media source before the player prepares it.
 */
public interface MediaSourceUpdateCallback {

    /**
     * Returns the source to prepare; it may be the one passed in.
     */
    MediaSource onMediaSourceUpdate(MediaSource mediaSource);
}
