package playercore;

/**
 * Stand-in for an obfuscated ExoPlayer build's internal player as app.database.work.MultiActionTask
 * names it: the playback info update that the playback thread hands to the application thread.
 * Nothing in the app creates it.
 */
public class PlayerInternal {

    public static class PlaybackInfo {
        public Timeline timeline;
    }

    public static class PlaybackInfoUpdate {
        public int operationAcks;
        public boolean positionDiscontinuity;
        public int discontinuityReason;
        public boolean hasPlayWhenReadyChangeReason;
        public int playWhenReadyChangeReason;
        public PlaybackInfo playbackInfo;
    }
}
