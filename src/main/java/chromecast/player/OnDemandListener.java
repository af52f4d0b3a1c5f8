/*
 * Listener for on-demand Chromecast playback that extends StreamingProgressView, redeclaring seven
 * of its methods with @Override and adding none of its own; ChromecastController sets and returns
 * it through setOnDemandListener and getOnDemandListener.
 */
package chromecast.player;

import android.content.Context;

import com.renvolia.framework.player.StreamingApplication;

import app.playback.StreamingProgressView;

public interface OnDemandListener extends StreamingProgressView {

    @Override
    Context getContext();

    @Override
    void setProgressPercent(int progressPercent);

    @Override
    void setBufferPercent(int bufferPercent);

    @Override
    void setError(String error);

    @Override
    void setPlaylistIdx(int playlistIdx);

    @Override
    void setMetadata(String metadata);

    @Override
    void setState(StreamingApplication.PlayerState state);
}
