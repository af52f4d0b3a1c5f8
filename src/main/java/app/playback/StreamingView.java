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
public interface StreamingView extends PlayerCallback {

    /**
     * Receives the stream metadata text for display.
     */
    void setMetadata(String metadata);

    /**
     * Receives how long filling the buffer took, in milliseconds.
     */
    void setTimeToFillBuffer(long millis);

    @Override
    void setState(StreamingApplication.PlayerState state);

    @Override
    Context getContext();

    @Override
    void setError(String error);
}
