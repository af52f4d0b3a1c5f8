package notification;

import com.renvolia.framework.player.OnDemandPlayer;

/**
 * Seeks the on-demand player to a position in milliseconds, on the main thread.
 */
public final class SeekTask implements Runnable {

    public final OnDemandPlayer player;
    public final int positionMs;
    public final int kind;

    public SeekTask(OnDemandPlayer player, int positionMs, int kind) {
        this.player = player;
        this.positionMs = positionMs;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Skipped when there is no ExoPlayer. Otherwise the stored position follows the seek at
        // once.
        if (player.exoPlayer != null) {
            player.exoPlayer.seekTo(positionMs);
            player.positionMs = positionMs;
        }
    }
}
