/*
 * Mutes the music stream when the phone starts ringing or a call goes off-hook, and unmutes it
 * when the phone returns to idle. On each change it sends every audio event listener on the binder
 * a LIVE event, either MUTE_FOR_CALL or UNMUTE_CALL_END. The binder's mutedByFocusLoss flag is the
 * shared state that decides whether a mute or an unmute is due.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.AudioEvent.AudioType.LIVE;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.MUTE_FOR_CALL;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.UNMUTE_CALL_END;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.playback.AudioEventListener;

public class CallStateListener extends PhoneStateListener {
    public final StreamingServiceBinder binder;

    public CallStateListener(StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:

                // The flag check means ringing followed by answering mutes and notifies once, not
                // twice. A call placed without ringing still mutes here through the off-hook case.
                if (binder.audioManager != null && !binder.mutedByFocusLoss) {
                    binder.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    binder.mutedByFocusLoss = true;
                    for (AudioEventListener audioEventListener : binder.audioEventListeners) {
                        audioEventListener.audioEventReceived(new AudioEvent(this, MUTE_FOR_CALL, LIVE));
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                if (binder.audioManager != null && !binder.mutedByFocusLoss) {
                    binder.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    binder.mutedByFocusLoss = true;
                    for (AudioEventListener audioEventListener : binder.audioEventListeners) {
                        audioEventListener.audioEventReceived(new AudioEvent(this, MUTE_FOR_CALL, LIVE));
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:

                // Idle only unmutes when the flag is set, so idle with no prior mute does nothing.
                // Without an audioManager nothing changes and the flag stays as it was.
                if (binder.audioManager != null && binder.mutedByFocusLoss) {
                    binder.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    binder.mutedByFocusLoss = false;
                    for (AudioEventListener audioEventListener : binder.audioEventListeners) {
                        audioEventListener.audioEventReceived(new AudioEvent(this, UNMUTE_CALL_END, LIVE));
                    }
                }
                break;
            // Any other state value is ignored.
            default:
                break;
        }
    }
}
