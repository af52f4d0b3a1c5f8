/*
 * Pauses streaming through the binder while a call rings or is off-hook, and resumes it once the
 * phone is idle. The pausedByCall flag marks pauses this listener made, so playback the user had
 * already paused stays paused after the call.
 */
package app.playback;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renvolia.framework.player.OnDemandServiceBinder;

/**
 * Pauses playback while the phone rings or a call is active, and resumes it
 * when the phone is idle again.
 *
 */
public class CallStateListener extends PhoneStateListener {

    public boolean pausedByCall = false;
    public final OnDemandServiceBinder binder;

    public CallStateListener(final OnDemandServiceBinder binder) {
        super();
        this.binder = binder;
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (pausedByCall){
                    // Checked again because pauseResumeStreaming toggles: if playback was resumed
                    // during the call, calling it would pause playback instead.
                    if (binder.isPaused()) {
                        binder.pauseResumeStreaming();
                    }
                    pausedByCall = false;
                } 

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                // When ringing is followed by off-hook, playback is already paused, so only one
                // pause happens.
                if (binder.isPlaying() && !binder.isPaused()) {
                    pausedByCall = true;
                    binder.pauseResumeStreaming();
                }

                break;
            case TelephonyManager.CALL_STATE_RINGING:

                if (binder.isPlaying() && !binder.isPaused()) {
                    pausedByCall = true;
                    binder.pauseResumeStreaming();
                }

                break;
        }
    }
}
