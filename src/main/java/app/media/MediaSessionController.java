/*
 * Connects a MediaSessionCompat to the application's playback: it creates and configures the
 * session, registers itself as the session callback, and routes play, pause, stop and skip
 * commands to on-demand or streaming playback depending on what the application reports. The
 * public play, pause, skip and stop methods send commands through the controller's transport
 * controls, so while this object is still the callback they come back into the same override logic
 * as media-button presses. The application is held weakly, and each callback returns without
 * acting once it is gone. The other methods forward metadata, playback state, queue, volume
 * routing and activation to the session, doing nothing when the session is null. getInstance
 * lazily creates one shared instance.
 */
package app.media;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.VolumeProviderCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.player.StreamingServiceBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(21)
public class MediaSessionController extends MediaSessionCompat.Callback {

    public MediaSessionCompat session;
    /**
     * Built from the session token in the constructor; stays null if that construction throws, and
     * then the transport methods below do nothing.
     */
    public MediaControllerCompat controller;

    /**
     * Assigned only by getInstance.
     */
    public static MediaSessionController instance;

    /**
     * Weak, so this object does not keep the application reachable; getApplication may then return
     * null.
     */
    public final WeakReference<MainApplication> applicationRef;

    public MediaSessionController(MainApplication application) {
        new ArrayList<>();
        this.applicationRef = new WeakReference<MainApplication>(application);
        // getApplication reads the reference assigned on the line above, so these two steps cannot
        // be swapped.
        session = new MediaSessionCompat(getApplication(), "simple player session");
        // Without these flags the session would not receive media button or transport control
        // commands.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // These car media extras ask the car UI to keep slots for skip next and skip previous even
        // when those actions are not currently offered.
        Bundle extras = new Bundle();
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
        session.setExtras(extras);
        try {
            controller = new MediaControllerCompat(getApplication(), session.getSessionToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered last, after the session and controller exist.
        session.setCallback(this);
    }

    /**
     * Only the first call's application is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static MediaSessionController getInstance(MainApplication application) {
        if (instance == null) {
            instance = new MediaSessionController(application);
        }
        return instance;
    }

    public final MainApplication getApplication() {
        return applicationRef.get();
    }

    public MediaControllerCompat getController() {
        if (session == null) return null;
        return session.getController();
    }

    public MediaSessionCompat.Token getSessionToken() {
        if (session == null) return null;
        return session.getSessionToken();
    }

    /**
     * While on-demand is playing, the pause/resume toggle pauses it; otherwise streaming is
     * stopped rather than paused, and only if it is playing. If on-demand is paused, nothing
     * happens.
     */
    @Override
    public void onPause() {
        super.onPause();

        MainApplication application = getApplication();
        if (application == null) return;

        if (application.isOnDemandPlaying()) {
            //if in OnDemand player then pause/resume on demand
            application.pauseResumeOnDemand();
        } else if (!application.isOnDemandPaused()) {
            //if not OnDemand player and not paused, stop streaming
            if (application.isPlaying()) {
                application.stopStreaming();
            }
        }
    }

    /**
     * A paused on-demand player is resumed through the same toggle. Streaming starts only when
     * neither on-demand nor streaming is playing, so play never restarts something already
     * running.
     */
    @Override
    public void onPlay() {
        super.onPlay();

        MainApplication application = getApplication();
        if (application == null) return;

        if (application.isOnDemandPaused()) {
            //if OnDemand player is paused, pause/resume on demand
            application.pauseResumeOnDemand();
        } else if ((!application.isOnDemandPlaying()) && (!application.isPlaying())) {
            //if not OnDemand player, start streaming
            application.startStreaming();
        }
    }

    /**
     * Skips go to the streaming service only when on-demand is neither playing nor paused and
     * streaming is playing; otherwise they go to the on-demand service. A null binder or service
     * drops the request.
     */
    @Override
    public void onSkipToNext() {
        super.onSkipToNext();

        MainApplication application = getApplication();
        if (application == null) return;

        if (!application.isOnDemandPlaying() && !application.isOnDemandPaused()) {
            if (!application.isOnDemandPaused()) {
                if (application.isPlaying()) {
                    StreamingServiceBinder streamingServiceBinder = application.streamingServiceBinder;
                    if (streamingServiceBinder != null) {
                        StreamingService ss = (StreamingService) streamingServiceBinder.getStreamingService();
                        if (ss != null) ss.processNextRequest();
                    }
                }
            }
        } else {
            OnDemandServiceBinder onDemandServiceBinder = application.onDemandServiceBinder;
            if (onDemandServiceBinder != null) {
                OnDemandService ods = (OnDemandService) onDemandServiceBinder.getOnDemandService();
                if (ods != null) ods.processNextRequest();
            }
        }

    }

    /**
     * Routed exactly like onSkipToNext, calling the previous-item request instead.
     */
    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();

        MainApplication application = getApplication();
        if (application == null) return;

        if (!application.isOnDemandPlaying() && !application.isOnDemandPaused()) {
            if (!application.isOnDemandPaused()) {
                if (application.isPlaying()) {
                    StreamingServiceBinder streamingServiceBinder = application.streamingServiceBinder;
                    if (streamingServiceBinder != null) {
                        StreamingService ss = (StreamingService) streamingServiceBinder.getStreamingService();
                        if (ss != null) ss.processPreviousRequest();
                    }
                }
            }
        } else {
            OnDemandServiceBinder onDemandServiceBinder = application.onDemandServiceBinder;
            if (onDemandServiceBinder != null) {
                OnDemandService ods = (OnDemandService) onDemandServiceBinder.getOnDemandService();
                if (ods != null) ods.processPreviousRequest();
            }
        }

    }

    /**
     * Mirrors onPause but stops on-demand playback instead of toggling it; a paused on-demand
     * player is left as it is.
     */
    @Override
    public void onStop() {
        super.onStop();

        MainApplication application = getApplication();
        if (application == null) return;

        if (application.isOnDemandPlaying()) {
            //if in OnDemand player, stop on demand
            application.stopOnDemand();
        } else if (!application.isOnDemandPaused()) {
            //if not OnDemand player and not paused, stop streaming
            if (application.isPlaying()) {
                application.stopStreaming();
            }
        }
    }

    /**
     * Goes through the session rather than calling onPause directly, so whatever callback is
     * registered receives it.
     */
    public void pause() {

        if (controller == null) return;
        controller.getTransportControls().pause();
    }

    public void play() {

        if (controller == null) return;
        controller.getTransportControls().play();
    }

    /**
     * Calls setActive only when the session is inactive.
     */
    public void setActive() {

        if (session == null) return;
        if (!session.isActive()) session.setActive(true);
    }

    public void setInactive() {

        if (session == null) return;
        session.setActive(false);
    }

    /**
     * Replacing the callback detaches this object's overrides, so transport commands stop reaching
     * the routing logic above.
     */
    public void setMediaSessionCallback(MediaSessionCompat.Callback callback) {

        if (session == null) return;
        session.setCallback(callback);
    }

    public void setMetadata(MediaMetadataCompat metadata) {

        if (session == null) return;
        session.setMetadata(metadata);
    }

    /**
     * state must be non-null because toString is called before the session is updated; exceptions
     * from the session are printed and swallowed.
     */
    public void setPlaybackState(PlaybackStateCompat state) {

        if (session == null) return;
        Logger.d("setPlaybackState : " + state.toString());
        try {
            session.setPlaybackState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlaybackToLocal() {

        if (session == null) return;
        // Volume then follows the device music stream.
        session.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
    }

    public void setPlaybackToRemote(VolumeProviderCompat volumeProvider) {

        if (session == null) return;
        // Volume keys are then handled by the given provider, such as a RouteVolumeController.
        session.setPlaybackToRemote(volumeProvider);
    }

    public void setQueue(ArrayList<MediaSessionCompat.QueueItem> queue) {

        if (session == null) return;
        session.setQueue(queue);
    }

    public void skipToNext() {

        if (controller == null) return;
        controller.getTransportControls().skipToNext();
    }

    public void skipToPrevious() {

        if (controller == null) return;
        controller.getTransportControls().skipToPrevious();
    }

    public void stop() {

        if (controller == null) return;
        controller.getTransportControls().stop();
    }

}
