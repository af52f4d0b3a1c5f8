package cast;

import com.renvolia.framework.chromecast.AimChromecast;

/**
 * Posted to the main thread to report a cast error message (a string resource) and stop the
 * cast media.
 */
public class PostErrorTask implements Runnable {

    public final AimChromecast chromecast;
    public final int errorMessageId;

    public PostErrorTask(AimChromecast chromecast, int errorMessageId) {
        this.chromecast = chromecast;
        this.errorMessageId = errorMessageId;
    }

    @Override
    public void run() {
        // errorMessageId is a string resource id, resolved by postErrorResource where this task
        // runs.
        AimChromecast.postErrorResource(chromecast, errorMessageId);
    }
}
