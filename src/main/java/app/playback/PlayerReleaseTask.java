/*
 * Runs one of three teardown actions, chosen by the action code: 0 stops gaplessPlayer and clears
 * playerReady, 1 releases exoPlayer and then gaplessPlayer, and any other value resets exoPlayer's
 * volume to full. Each step skips a player that is null.
 */
package app.playback;

import com.renvolia.framework.player.OnDemandPlayer;

/**
 * Runnable that stops the gapless player, releases both players or restores
 * the volume, depending on the action.
 */
public final class PlayerReleaseTask implements Runnable {
    public final OnDemandPlayer player;
    public final int action;

    public PlayerReleaseTask(OnDemandPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                com.google.android.exoplayer2.ExoPlayer gaplessPlayer = player.gaplessPlayer;
                if (gaplessPlayer != null) {
                    gaplessPlayer.stop();
                    // playerReady is cleared only when a gapless player existed to stop.
                    player.playerReady = false;
                }
                return;
            }
            case 1:
                com.google.android.exoplayer2.SimpleExoPlayer preRollConcatenatingMediaSource = player.exoPlayer;
                if (preRollConcatenatingMediaSource != null) {
                    // A released ExoPlayer can't be reused, and these fields still point at the
                    // released instances.
                    preRollConcatenatingMediaSource.release();
                }

                com.google.android.exoplayer2.SimpleExoPlayer player_ = player.gaplessPlayer;
                if (player_ != null) {
                    player_.release();
                }

                return;
            default:
                com.google.android.exoplayer2.SimpleExoPlayer onDemandPlayer = player.exoPlayer;
                // Volume 1.0 is full volume, and it is set only when the current volume reads as
                // non-negative.
                if (onDemandPlayer != null && onDemandPlayer.getVolume() >= 0.0F) {
                    player.exoPlayer.setVolume(1.0F);
                }
        }
    }
}
