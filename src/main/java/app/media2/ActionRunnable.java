/*
 * Packs one deferred action into a Runnable. The constructor stores a target, an argument and a
 * kind, and run switches on the kind to cast both objects and make a single call on the target, so
 * one class can be posted for many unrelated callbacks. Kinds 0 to 7 each have a case, and every
 * other value falls to the default, which removes a View from a ViewGroup. A caller must pair each
 * kind with a target and argument of the types its case casts to, or run throws ClassCastException
 * when it executes, not when the runnable is built.
 */
package app.media2;

import android.view.View;
import android.view.ViewGroup;

import androidx.mediarouter.media.MediaRouteProviderService;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.a_2;
import com.google.common.collect.ImmutableListMultimap;

import java.util.concurrent.CopyOnWriteArrayList;

import decoder.DecoderCounters;

import player.BasePlayer;
import player.ExoPlayerImpl;
import player.ExoPlayerImplInternal;
import player.PlayerMessage;

import upstream.DefaultBandwidthMeter;

import util.Log;
import util.Util;

import video.VideoRendererEventListener;

public final class ActionRunnable implements Runnable {

    /**
     * Argument passed to the call on the target; its required type depends on kind.
     */
    public final Object arg;
    public final Object target;
    /**
     * Selects the case in run; it is final, so a posted runnable always performs the same action.
     */
    public final int kind;

    public ActionRunnable(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }
    @Override
    public final void run() {
        switch (kind) {

            case 0: {
                MediaRouteProviderService.b_2.a_2 controller = (MediaRouteProviderService.b_2.a_2) target;
                String routeId = (String) arg;
                // h is called only when the route id was actually present in j, so a repeated or
                // unknown id does nothing further.
                if (controller.j.remove(routeId) != null) {
                    controller.h();
                }
                break;
            }
            case 1:
                // Here the target is the listener list and arg is the invocation applied to the
                // listeners.
                ExoPlayerImpl.invokeAll((CopyOnWriteArrayList) this.target, (BasePlayer.ListenerInvocation) this.arg);

                break;
            case 2: {
                ExoPlayerImplInternal playerInternal = (ExoPlayerImplInternal) target;
                PlayerMessage message = (PlayerMessage) arg;
                try {
                    playerInternal.deliverMessage(message);
                } catch (ExoPlaybackException e) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
                break;
            }
            case 3:
                Util.castNonNull(((a_2.a_3) target).b).onAudioInputFormatChanged((Format) arg);
                break;
            case 4:
                // The roles are reversed compared with the other cases: arg is the object
                // receiving the event, and the target only carries the window index and media
                // period id passed to it.
                com.google.android.exoplayer2.drm.a_2.a_3 a_3 = (com.google.android.exoplayer2.drm.a_2.a_3) target;
                ((com.google.android.exoplayer2.drm.a_2) this.arg).onDrmSessionAcquired(a_3.windowIndex, a_3.mediaPeriodId);
                break;
            case 5: {
                DefaultBandwidthMeter.ConnectivityActionReceiver receiver = (DefaultBandwidthMeter.ConnectivityActionReceiver) target;
                DefaultBandwidthMeter bandwidthMeter = (DefaultBandwidthMeter) arg;
                DefaultBandwidthMeter.ConnectivityActionReceiver staticInstance = DefaultBandwidthMeter.ConnectivityActionReceiver.staticInstance;
                ImmutableListMultimap<String, Integer> countryGroups = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_COUNTRY_GROUPS;
                // The bandwidth meter given as arg is told about the connectivity change; the
                // receiver target is cast but not called.
                bandwidthMeter.onConnectivityAction();
                break;
            }
            case 6: {
                VideoRendererEventListener.EventDispatcher dispatcher = (VideoRendererEventListener.EventDispatcher) target;
                Format format = (Format) arg;
                Util.castNonNull(dispatcher.listener).onVideoInputFormatChanged(format);
                break;
            }
            case 7: {
                VideoRendererEventListener.EventDispatcher dispatcher = (VideoRendererEventListener.EventDispatcher) target;
                DecoderCounters counters = (DecoderCounters) arg;
                Util.castNonNull(dispatcher.listener).onVideoEnabled(counters);
                break;
            }
            // Any kind above 7, or a negative one, lands here; the target must be a ViewGroup and
            // arg one of its child Views.
            default: {
                ViewGroup parent = (ViewGroup) this.target;
                View view = (View) this.arg;
                parent.removeView(view);
                break;
            }
        }
    }
}
