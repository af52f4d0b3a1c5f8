package video;

import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Stand-in for an obfuscated ExoPlayer build's video event dispatcher as
 * app.database.work.MultiActionTask names it (its listener). Nothing in the app creates it.
 */
public interface VideoListener {

    class EventDispatcher {
        public VideoRendererEventListener listener;
    }
}
