/*
 * Routes headset and media-button broadcasts to the app's playback services by starting them with
 * explicit intents whose action strings are built from each service class's package name.
 * onReceive picks a handler from MainApplication's on-demand state: handleOnDemandIntent while
 * on-demand content is playing or paused, handleStreamingIntent otherwise. Each handler then
 * checks whether AimChromecast reports a connection and, if so, sends the command to
 * AimChromecastService instead of the local player service. Any exception thrown while handling is
 * caught and printed in onReceive, so a malformed broadcast goes no further.
 */
package com.renvolia.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;

public class StreamingIntentReceiver extends BroadcastReceiver {

    /**
     * Gives the prefix for streaming actions; with StreamingService in
     * com.renvolia.framework.player, a stop command becomes
     * "com.renvolia.framework.player.action.STOP". The package is looked up again on each call.
     */
    public String getStreamingPackage() {
        Package _package = StreamingService.class.getPackage();
        String pkg = _package.getName();
        return pkg;
    }

    /**
     * Same derivation for OnDemandService, whose commands look like
     * "<package>.action.PAUSE_ONDEMAND".
     */
    public String getOnDemandPackage() {
        Package _package = OnDemandService.class.getPackage();
        String pkg = _package.getName();
        return pkg;
    }

    /**
     * Prefix for commands sent to AimChromecastService while a cast session is connected.
     */
    public String getChromecastPackage() {
        Package _package = AimChromecastService.class.getPackage();
        String pkg = _package.getName();
        return pkg;
    }

    /**
     * Handles live-stream controls; both arguments must be non-null or nothing happens. Only the
     * noisy-audio and media-button actions are acted on, and the action and extras are
     * dereferenced without checks, so a missing one throws to onReceive's catch.
     */
    public final void handleStreamingIntent(final Context context, final Intent intent) {

        if (context != null && intent != null) {

            // check for stop, play, next or previous on the streaming service
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // The toast is shown on every unplug, but playback is stopped only when not
                // casting, since cast audio does not come out of the unplugged headphones.
                Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
                if (!AimChromecast.getInstance().isConnected())
                    context.startService(new Intent(getStreamingPackage() + ".action.STOP", null, context, StreamingService.class));
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

                // The key event is read from the extras as an untyped value and cast; a missing
                // bundle or key event throws here.
                final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // A single press delivers both a down and an up event; acting only on ACTION_DOWN
                // keeps one press from sending two commands.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return;

                switch (event.getKeyCode()) {
                    // The headset hook button is ignored here, unlike in handleOnDemandIntent
                    // where it toggles play and pause.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.PLAY_PAUSE", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getStreamingPackage() + ".action.PLAY_PAUSE", null, context, StreamingService.class));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.STOP", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getStreamingPackage() + ".action.STOP", null, context, StreamingService.class));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.NEXT", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getStreamingPackage() + ".action.NEXT", null, context, StreamingService.class));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.PREVIOUS", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getStreamingPackage() + ".action.PREVIOUS", null, context, StreamingService.class));
                        break;
                    // Rewind, fast forward and any key code without a case fall through with no
                    // command sent.
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        // MEDIA_PLAY works as a toggle driven by MainApplication.isPlaying(): if
                        // playing it sends STOP, otherwise PLAY, to the cast service or the
                        // streaming service.
                        if (MainApplication.getInstance().isPlaying()) {
                            if (AimChromecast.getInstance().isConnected())
                                context.startService(new Intent(getChromecastPackage() + ".action.STOP", null, context, AimChromecastService.class));
                            else
                                context.startService(new Intent(getStreamingPackage() + ".action.STOP", null, context, StreamingService.class));
                        } else {
                            if (AimChromecast.getInstance().isConnected())
                                context.startService(new Intent(getChromecastPackage() + ".action.PLAY", null, context, AimChromecastService.class));
                            else
                                context.startService(new Intent(getStreamingPackage() + ".action.PLAY", null, context, StreamingService.class));
                        }
                        break;
                    // This handler sends no pause action, so MEDIA_PAUSE maps to STOP just like
                    // MEDIA_STOP.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.STOP", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getStreamingPackage() + ".action.STOP", null, context, StreamingService.class));
                        break;
                }
            }
        }
    }

    /**
     * Handles on-demand controls under the same null checks and action tests as
     * handleStreamingIntent, but with a different mapping: the headset hook toggles playback,
     * pausing uses PAUSE_ONDEMAND rather than STOP, and next and previous are ignored.
     */
    public final void handleOnDemandIntent(final Context context, final Intent intent) {

        if (context != null && intent != null) {

            // check for stop, play or pause on the on demand service
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
                // As in the streaming handler, the unplug stops local on-demand playback only when
                // no cast session is connected.
                if (!AimChromecast.getInstance().isConnected())
                    context.startService(new Intent(getOnDemandPackage() + ".action.STOP", null, context, OnDemandService.class));
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

                final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                if (event.getAction() != KeyEvent.ACTION_DOWN) return;

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    // HEADSETHOOK falls through to share the play/pause toggle, so a single-button
                    // headset can control on-demand playback.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.PLAY_PAUSE", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getOnDemandPackage() + ".action.PLAY_PAUSE", null, context, OnDemandService.class));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.STOP", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getOnDemandPackage() + ".action.STOP", null, context, OnDemandService.class));
                        break;
                    // Track-skip and seek keys send nothing for on-demand content.
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        // The toggle here is keyed on isOnDemandPlaying(): playing content gets
                        // PAUSE_ONDEMAND rather than STOP, otherwise PLAY is sent.
                        if (MainApplication.getInstance().isOnDemandPlaying()) {
                            if (AimChromecast.getInstance().isConnected())
                                context.startService(new Intent(getChromecastPackage() + ".action.PAUSE_ONDEMAND", null, context, AimChromecastService.class));
                            else
                                context.startService(new Intent(getOnDemandPackage() + ".action.PAUSE_ONDEMAND", null, context, OnDemandService.class));
                        } else {
                            if (AimChromecast.getInstance().isConnected())
                                context.startService(new Intent(getChromecastPackage() + ".action.PLAY", null, context, AimChromecastService.class));
                            else
                                context.startService(new Intent(getOnDemandPackage() + ".action.PLAY", null, context, OnDemandService.class));
                        }
                        break;
                    // MEDIA_PAUSE sends PAUSE_ONDEMAND to whichever target is active, matching the
                    // pause branch of MEDIA_PLAY.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (AimChromecast.getInstance().isConnected())
                            context.startService(new Intent(getChromecastPackage() + ".action.PAUSE_ONDEMAND", null, context, AimChromecastService.class));
                        else
                            context.startService(new Intent(getOnDemandPackage() + ".action.PAUSE_ONDEMAND", null, context, OnDemandService.class));
                        break;
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {

            // On-demand mode wins when content is playing or paused; for example, a paused
            // on-demand item makes the play key send PLAY to OnDemandService rather than to
            // StreamingService.
            final boolean playingOnDemand =
                    MainApplication.getInstance() != null
                            && (MainApplication.getInstance().isOnDemandPlaying()
                            || MainApplication.getInstance().isOnDemandPaused());
            if (playingOnDemand)
                handleOnDemandIntent(context, intent);
            else {
                // Apart from the null check this is the negation of playingOnDemand, so with an
                // application instance present each broadcast reaches exactly one handler; with no
                // instance neither runs.
                final boolean playingStreaming =
                        MainApplication.getInstance() != null
                                && !MainApplication.getInstance().isOnDemandPlaying()
                                && !MainApplication.getInstance().isOnDemandPaused();
                if (playingStreaming)
                    handleStreamingIntent(context, intent);
            }

        } catch (final Exception ex) {
            // Exceptions from either handler, including a null action or missing key event, end
            // here and are only printed, so the broadcast is dropped.
            ex.printStackTrace();
        }

    }

}
