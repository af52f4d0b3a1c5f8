/*
 * Sets up the shared Chromecast singleton when run: it registers a message namespace, initialises
 * the singleton with the application's cast id and service class, then subscribes the application
 * to audio events and observer updates.
 */
package app.player;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.chromecast.AimChromecast;

public class ChromecastInitTask implements Runnable {

    public final ListenMainApplication app;

    public ChromecastInitTask(ListenMainApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        try {
            // Throws a NullPointerException when no instance exists, so the catch below skips
            // every remaining step.
            AimChromecast.getInstance().getClass();
            AimChromecast.getInstance().setNamespace("urn:x-cast:com.bauerradio.cast.metadata");
            AimChromecast.getInstance()
                    .initialise(ListenMainApplication.getInstance(), app.chromecastApplicationId, app.chromecastServiceClass);
            AimChromecast.getInstance().addAudioEventListener(ListenMainApplication.getInstance());
            AimChromecast.getInstance().addObserver(ListenMainApplication.getInstance());
        }
        catch (final Exception ignored) {
        }
    }
}
