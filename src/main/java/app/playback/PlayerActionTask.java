/*
 * Runs one of two player commands, chosen by the action code: 0 stops player.exoPlayer, and any
 * other value sets it to play when ready.
 */
package app.playback;

import com.renvolia.framework.player.OnDemandPlayer;

/**
 * Runnable that either stops the player or resumes playback, depending on the action.
 */
public final class PlayerActionTask implements Runnable {
    public final OnDemandPlayer player;
    public final int action;

    public PlayerActionTask(OnDemandPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                com.google.android.exoplayer2.ExoPlayer gaplessPlayer = player.exoPlayer;
                // Either action does nothing while player.exoPlayer is null.
                if (gaplessPlayer != null) {
                    gaplessPlayer.stop();
                }

                break;
            default:
                com.google.android.exoplayer2.SimpleExoPlayer onDemandPlayer = player.exoPlayer;
                if (onDemandPlayer != null) {
                    // setPlayWhenReady(true) resumes at once if the player is ready, and otherwise
                    // starts playback once buffering completes.
                    onDemandPlayer.setPlayWhenReady(true);
                }
        }
    }
}
