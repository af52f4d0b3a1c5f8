package dispatch;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.renvolia.framework.player.OnDemandPlayer;
import com.renvolia.framework.player.OnDemandService;

/**
 * Work of OnDemandPlayer that must run on the main thread: kind 7 sets the players up for the
 * service, kind 6 prepares an item's media source on the current player.
 */
public final class DispatchTask implements Runnable {

    public final OnDemandPlayer player;
    public final Object arg;
    public final int kind;

    public DispatchTask(OnDemandPlayer player, Object arg, int kind) {
        this.player = player;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 7 is treated as preparing a media source.
        if (kind == 7) {
            OnDemandService service = (OnDemandService) arg;
            player.exoPlayer = new SimpleExoPlayer.Builder(service).build();
            player.exoPlayer.addListener(player.primaryListener);
            player.exoPlayer.addMetadataOutput(player);
            player.exoPlayer.addAnalyticsListener(player);
            // The gapless player gets none of the listeners added to the primary player.
            player.gaplessPlayer = new SimpleExoPlayer.Builder(service).build();
        } else {
            MediaSource mediaSource = (MediaSource) arg;
            // Preparing is skipped until kind 7 has created the player.
            if (mediaSource == null || player.exoPlayer == null) {
                return;
            }
            // The callback may replace the source before it is set.
            if (OnDemandPlayer.mediaSourceUpdateCallback != null) {
                mediaSource = OnDemandPlayer.mediaSourceUpdateCallback.onMediaSourceUpdate(mediaSource);
            }
            player.exoPlayer.setMediaSource(mediaSource);
            player.exoPlayer.prepare();
            // Plays at once only when autoPlay is on and the player isn't paused.
            player.exoPlayer.setPlayWhenReady(player.autoPlay && !player.paused);
        }
    }
}
