/*
 * Runs when an on-demand item finishes playing. It advances the binder to the next playlist index
 * and restarts streaming, or at the end of the playlist cancels notification 12345678 and reports
 * STOPPED.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.NEXT;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.STOPPED;

import android.media.MediaPlayer;

/**
 * Completion listener for on demand streams
 */
public class OnDemandCompletionListener implements MediaPlayer.OnCompletionListener {

    public final OnDemandPlayerBinder binder;

    /**
     * Create a on demand completion listener for playback
     *
     * @param binder on demand service binder to control playback
     */
    public OnDemandCompletionListener(OnDemandPlayerBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Cleared first so getDuration and getPosition return 0 until a new player has been
        // prepared.
        binder.keepAlive = false;

        int nextIdx = binder.getOnDemandNextPlaylistIdx();
        // Any negative index is treated as the end of the playlist.
        if (nextIdx > -1) {
            binder.currentPlaylistIdx = nextIdx;
            binder.notifyAudioEvent(NEXT, null);
            // NEXT and STOPPED are sent before startStreaming, which then sends BUFFERING for the
            // new item.
            binder.notifyAudioEvent(STOPPED, null);
            binder.startStreaming();
        } else {
            if (binder.notify != null) {
                binder.notify.cancel(12345678);
            }
            if (binder.listener != null) {
                binder.listener.setState(STOPPED);
                binder.state = STOPPED;
            }

            // The STOPPED event is sent even when there is no listener and the state field was
            // left unchanged.
            binder.notifyAudioEvent(STOPPED, null);
        }
    }
}
