/*
 * Runs one of three actions on the player's ExoPlayer, chosen by the action code: 0 reapplies the
 * current volume, 1 pauses, and any other value reports progress. The progress case publishes a
 * PROGRESS event, updates the listener and saves the position through the info manager. It then
 * reposts player.progressUpdater every second, so reports continue until the callbacks are removed
 * or exoPlayer is null.
 */
package app.playback;

import android.os.Bundle;

import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandPlayer;
import com.renvolia.framework.player.StreamingApplication;

/**
 * Runnable that reapplies the volume, pauses playback or reports the playback
 * progress, depending on the action.
 */
public final class PlayerProgressTask implements Runnable {
    public final OnDemandPlayer player;
    public final int action;

    public PlayerProgressTask(OnDemandPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                com.google.android.exoplayer2.SimpleExoPlayer onDemandPlayer = player.exoPlayer;
                if (onDemandPlayer != null) {
                    float currentVolume = onDemandPlayer.getVolume();
                    // Only a non-negative volume is written back, using the same value just read
                    // from the player.
                    if (currentVolume >= 0.0F) {
                        player.exoPlayer
                                .setVolume(currentVolume);
                    }
                }

                return;
            case 1: {
                com.google.android.exoplayer2.SimpleExoPlayer onDemandPlayer1 = player.exoPlayer;
                if (onDemandPlayer1 != null) {
                    // Pausing this way leaves the position and the buffer as they are.
                    onDemandPlayer1
                            .setPlayWhenReady(false);
                }
                return;
            }
            default: {
                if (player.exoPlayer != null) {
                    // Long values are cast to int. The duration may be unknown or zero before the
                    // media is ready, in which case the progress is reported as zero.
                    long rawDurationMs = player.exoPlayer.getDuration();
                    player.durationMs =
                            (int) rawDurationMs;
                    player.positionMs =
                            (int) player.exoPlayer.getCurrentPosition();
                    // Example: position 30000 ms with duration 120000 ms gives 25.0, which is sent
                    // as 25; a raw duration that is not positive gives 0.
                    float progressPercent = rawDurationMs > 0
                            ? (float) player.positionMs / player.durationMs * 100.0F : 0.0F;
                    int bufferedPercent =
                            player.exoPlayer.getBufferedPercentage();
                    Bundle args = new Bundle();
                    args.putInt("bufferedPercent", bufferedPercent);
                    args.putInt("progressPercent", (int) progressPercent);
                    args.putInt("progressMs", (int) player.positionMs);
                    args.putInt("durationMs", (int) player.durationMs);

                    player.notifyAudioEvent(StreamingApplication.PlayerState.PROGRESS, args);

                    // The listener receives the same truncated percentages that were put into the
                    // event bundle.
                    if (player.listener != null) {
                        player.listener.setProgressPercent((int) progressPercent);
                        player.listener.setBufferPercent(bufferedPercent);
                    }

                    // Schedule the next progress update
                    player.handler.removeCallbacks(player.progressUpdater);
                    // Removing the pending callback first leaves at most one update queued; the
                    // 1000 ms delay gives one progress report per second.
                    player.handler.postDelayed(player.progressUpdater, 1000L);

                    // If we have an info manager update the database
                    if (player.infoManager != null
                            && player.currentPlaylistIdx < player.playlist.size()) {
                        // The index was checked against the playlist size above. The row is keyed
                        // by the item's id, or by its hqUrl when id is null, and each one-second
                        // report starts another database write thread.
                        OnDemandItem onDemandItem = player.playlist.get(player.currentPlaylistIdx);
                        player.infoManager.updateOnDemandInfo((onDemandItem.id == null ? onDemandItem.hqUrl : onDemandItem.id), (int) player.positionMs, (int) player.durationMs);
                    }
                }
            }
        }
    }
}
