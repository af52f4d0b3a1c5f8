/*
 * Changes the ExoPlayer playback speed while keeping its current pitch, and does nothing when the
 * player has no ExoPlayer.
 */
package app.playback;

import com.renvolia.framework.player.OnDemandPlayer;

/**
 * Runnable that sets the playback speed while keeping the current pitch.
 */
public final class PlaybackSpeedTask implements Runnable {
    public final OnDemandPlayer player;
    public final float speed;

    public PlaybackSpeedTask(OnDemandPlayer player, float speed) {
        this.player = player;
        this.speed = speed;
    }

    @Override
    public final void run() {
        com.google.android.exoplayer2.SimpleExoPlayer onDemandPlayer = player.exoPlayer;
        if (onDemandPlayer != null) {
            // Only the speed changes: with speed 1.5 and a current pitch of 1.0, the new
            // parameters are speed 1.5 and pitch 1.0.
            com.google.android.exoplayer2.PlaybackParameters playbackParameters = onDemandPlayer.getPlaybackParameters();
            onDemandPlayer.setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(speed, playbackParameters.pitch));
        }
    }
}
