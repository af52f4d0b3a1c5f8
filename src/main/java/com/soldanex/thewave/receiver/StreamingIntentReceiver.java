/*
 * Turns audio-becoming-noisy broadcasts and media button presses into explicit start commands for
 * BauerStreamingService. The command rides in the intent action, built from the service's package
 * name plus ".action.STOP" or ".action.PLAY", and setClass pins delivery to that service.
 * Headphone removal shows a short toast and stops playback; the play/pause, stop and pause keys
 * stop; the play key plays; other keys are only logged.
 */
package com.soldanex.thewave.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import app.media.Logger;

import com.soldanex.thewave.BauerStreamingService;

public class StreamingIntentReceiver extends BroadcastReceiver
{


    public StreamingIntentReceiver()
    {
    }


    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Logger.e("StreamingIntentReceiver onReceive()");

        // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move to the
        // device speaker, for example when headphones are unplugged.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        {
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
            // stop the service
            final Intent service = new Intent(BauerStreamingService.class.getPackage().getName() + ".action.STOP");
            // Naming the service class makes the service intent explicit; a package alone finds
            // no service, since the service declares no intent filter.
            service.setClass(context, BauerStreamingService.class);
            context.startService(service);
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            Logger.e("ACTION_MEDIA_BUTTON");

            // A media button intent carries its KeyEvent in the EXTRA_KEY_EVENT extra.
            final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Each press delivers a down event and an up event, so acting only on ACTION_DOWN
            // keeps one press from sending the command twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
            {
                // ignore any other key events
                return;
            }

            switch (event.getKeyCode())
            {

                // Play/pause is handled as a stop rather than a toggle, so a headset's single
                // button can only stop the stream here.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Logger.e(BauerStreamingService.class.getPackage().getName() + ".action.STOP");
                    Logger.e("KEYCODE_MEDIA_STOP");
                    // stop the service
                    final Intent service = new Intent(BauerStreamingService.class.getPackage().getName() + ".action.STOP");
                    service.setClass(context, BauerStreamingService.class);
                    context.startService(service);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Logger.e("KEYCODE_MEDIA_PLAY");
                    // play the service
                    final Intent intPlay = new Intent(BauerStreamingService.class.getPackage().getName() + ".action.PLAY");
                    intPlay.setClass(context, BauerStreamingService.class);
                    context.startService(intPlay);
                    break;

                // Keys such as next or previous are logged with their key code and otherwise
                // ignored.
                default:
                    Logger.e("KEYCODE_MEDIA_??? : " + event.getKeyCode());
                    break;

            }

        }

    }


}
