/*
 * Turns the player's buffering-start and buffering-end info events into binder state: listener and
 * audio-event updates, a remote control refresh, and arming or cancelling the retry timer. Each
 * stall's length is also added to bufferTime, which delays later metadata display.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

public class PlayerInfoListener implements MediaPlayer.OnInfoListener {

    public final NativeStreamingBinder service;

    public PlayerInfoListener(NativeStreamingBinder service) {
        this.service = service;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what,
                          int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            service.lastPosition = System.currentTimeMillis();

            if (service.listener != null)
                service.listener.setState(StreamingApplication.PlayerState.BUFFERING);

            service.fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);
            service.remoteControlNeedsUpdate = true;
            service.refreshRemoteControls();
            service.scheduleRetry();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Stall time adds up: bufferTime 2000 and a 1500 ms stall since BUFFERING_START give
            // 3500, so later titles show 3.5 s after they arrive.
            service.bufferTime = (service.bufferTime + (System.currentTimeMillis() - service.lastPosition));

            if (service.listener != null)
                service.listener.setState(StreamingApplication.PlayerState.PLAYING);

            service.fireAudioEvent(StreamingApplication.PlayerState.PLAYING);
            service.remoteControlNeedsUpdate = true;
            service.refreshRemoteControls();
            service.cancelRetryTimer();
        }
        // Returning false reports the event as not handled.
        return false;
    }
}
