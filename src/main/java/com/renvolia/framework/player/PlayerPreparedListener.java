/*
 * Starts the prepared player once asynchronous preparation finishes, reports PLAYING and records
 * how long preparation took.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

import java.util.Date;

public class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final NativeStreamingBinder service;

    public PlayerPreparedListener(NativeStreamingBinder service) {
        this.service = service;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only the player currently held in mediaPlayer is started; one already replaced by
        // startStreaming or dropped by stopStreaming is ignored.
        if (mp == service.mediaPlayer) {
            // lastPosition was set when preparation began, so starting at 10000 and preparing at
            // 12500 gives bufferTime 2500.
            service.bufferTime = (new Date().getTime() - service.lastPosition);
            service.playbackStarted = false;
            service.mediaPlayer.start();
            service.rescheduleMetadataUpdates();
            service.retryCount = 0;

            if (service.listener != null) {
                service.listener.setState(StreamingApplication.PlayerState.PLAYING);
            }

            service.fireAudioEvent(StreamingApplication.PlayerState.PLAYING);

            // Failures while refreshing remote controls are swallowed so the retry timer is still
            // cancelled below.
            try {
                service.remoteControlNeedsUpdate = true;
                service.refreshRemoteControls();
            } catch (Exception e) {
            }

            service.cancelRetryTimer();
        }
    }
}
