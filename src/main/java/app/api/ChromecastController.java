/*
 * Ties Cast sessions to local playback. After start it receives audio events from both the app and
 * AimChromecast, plus AimChromecast connection changes that keep connected current. A
 * CHROMECAST_HIJACK or CLOSE event calls teardown, which stops whatever is playing, hides its
 * notification, disconnects the Cast session and tells the TeardownListener. stop removes all
 * three registrations made by start.
 */
package app.api;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication;

import app.playback.AudioEventListener;

import java.util.Observable;
import java.util.Observer;

public class ChromecastController implements AudioEventListener, Observer {

    public interface TeardownListener {

        public void onChromecastTeardown();

    }

    public static ChromecastController instance = null;
    public static ChromecastController getInstance() {
        if(instance == null) {
            instance = new ChromecastController();
            instance.app = ListenMainApplication.getInstance();
        }
        return instance;
    }

    public ListenMainApplication app;

    public TeardownListener listener;

    /**
     * Refreshed from AimChromecast in start, then kept current by update.
     */
    public boolean connected = false;

    public void setListener(final TeardownListener value) {
        listener = value;
    }

    public void start() {
        app.addAudioEventListener(this);
        AimChromecast.getInstance().addAudioEventListener(this);
        AimChromecast.getInstance().addObserver(this);
        connected = AimChromecast.getInstance().isConnected();
    }
    public void stop() {
        app.removeAudioEventListener(this);
        AimChromecast.getInstance().removeAudioEventListener(this);
        AimChromecast.getInstance().deleteObserver(this);
    }

    /**
     * A repeated value is ignored, so only real transitions reach the check below.
     */
    public final void updateConnected(final boolean value) {
        try {

            if (value == connected) return;

            connected = value;

            // True only once disconnected with no stream playing and with on-demand audio either
            // stopped or paused.
            if (!app.isPlaying() && (!app.isOnDemandPlaying() || app.isOnDemandPaused()) && !connected) {
                cancelChromecastTeardownTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void audioEventReceived(AudioEvent event) {

        // A hijacked or closed player ends the Cast session through teardown.
        if (event.state == StreamingApplication.PlayerState.CHROMECAST_HIJACK) {
            event.type.name();
            event.state.name();
            teardown();
        }


        if (event.state == StreamingApplication.PlayerState.CLOSE) {
            event.type.name();
            event.state.name();
            teardown();
        }
    }

    @Override
    public void update(Observable o, Object data) {
        // Only ConnectionState notifications are handled; null and other data are ignored.
        if (data != null && data instanceof AimChromecast.ConnectionState) {
            final AimChromecast.ConnectionState state = (AimChromecast.ConnectionState)data;
            state.name();
            switch(state) {

                case CONNECTED:
                    updateConnected(true);
                    break;

                case DISCONNECTED:
                    updateConnected(false);
                    break;

                default:
                    break;
            }
        }
    }

    public void cancelChromecastTeardownTimer() {
        // no teardown timer is scheduled, so there is nothing to cancel
    }

    /**
     * Runnable form of teardown that catches its exceptions, so a failure does not propagate to
     * whatever runs it.
     */
    public Runnable teardownRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                teardown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void teardown() {

        // Live streaming is checked first, so only one kind of playback is stopped per call.
        if(app.isPlaying()){
            app.stopStreaming();
            app.hideStreamingNotification();
        } else if(app.isOnDemandPlaying() || app.isOnDemandPaused()){
            app.stopOnDemand();
            app.hideOnDemandNotification();
        }

        // Runs whether or not anything was playing.
        AimChromecast.getInstance().disconnect();

        if (listener != null) {
            listener.onChromecastTeardown();
        }

    }

}
