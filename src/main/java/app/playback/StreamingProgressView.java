package app.playback;

import android.content.Context;

import com.renvolia.framework.player.PlayerCallback;
import com.renvolia.framework.player.StreamingApplication;

/**
 * Very simple component view interface. This allows the controlling component to update the
 * view elements when necessary. This is called back from the
 * {@link PlayerCallback} interface.
 *
 */
public interface StreamingProgressView extends PlayerCallback {

    void setMetadata(String metadata);

    @Override
    void setState(StreamingApplication.PlayerState state);

    @Override
    Context getContext();

    @Override
    void setError(String error);

    /**
     * Receives the index of the current playlist item.
     */
    void setPlaylistIdx(int idx);

    /**
     * Percentages are whole numbers; the progress task sends 0 to 100.
     */
    void setProgressPercent(int percent);

    void setBufferPercent(int percent);
}
