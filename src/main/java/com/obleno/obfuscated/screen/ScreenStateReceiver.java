/*
 * Broadcast receiver that reports screen state to the ScreenStateListener given at construction,
 * through the static ScreenStateListener.setScreenOff. Screen off sets true, user present sets
 * false, and screen on sets false only when the keyguard is not restricting input.
 */
package com.obleno.obfuscated.screen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import screenstate.ScreenStateListener;

public class ScreenStateReceiver extends BroadcastReceiver {

    public final ScreenStateListener screenStateHandler;

    public ScreenStateReceiver(ScreenStateListener screenStateHandler) {
        this.screenStateHandler = screenStateHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ScreenStateListener.setScreenOff(screenStateHandler, true);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            ScreenStateListener.setScreenOff(screenStateHandler, false);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // A screen turned on while still locked stays marked off until ACTION_USER_PRESENT
            // arrives after unlock; a null KeyguardManager ignores the event.
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (myKM == null) return;
            if (!myKM.inKeyguardRestrictedInputMode())
                ScreenStateListener.setScreenOff(screenStateHandler, false);
        }
    }
}
