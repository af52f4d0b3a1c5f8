package playercore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an obfuscated ExoPlayer build's player implementation as
 * app.database.work.MultiActionTask names it: pending acknowledgements and discontinuity, masking
 * position, media source holders, and the step that applies a playback info. Nothing in the app
 * creates it.
 */
public class PlayerImpl {

    public int pendingOperationAcks;
    public boolean hasPendingDiscontinuity;
    public int pendingDiscontinuityReason;
    public int pendingPlayWhenReadyChangeReason;
    public PlayerInternal.PlaybackInfo playbackInfo = new PlayerInternal.PlaybackInfo();
    public int maskingWindowIndex;
    public long maskingWindowPositionMs;
    public List<MediaSourceHolder> mediaSourceHolders = new ArrayList<>();

    /**
     * Only the info is stored, the other arguments are ignored, and no listener is told, unlike
     * ExoPlayer.
     */
    public void updatePlaybackInfo(PlayerInternal.PlaybackInfo info, boolean positionDiscontinuity, int discontinuityReason,
                                   int timelineChangeReason, int playWhenReadyChangeReason, boolean seekProcessed) {
        playbackInfo = info;
    }

    public static class MediaSourceHolder {
        public Timeline timeline;
    }
}
