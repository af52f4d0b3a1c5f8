/*
 * Runnable that shows a short Toast for a string resource id, reading the context field of the
 * given AimChromecast only when run; Toast needs a Looper thread, so it suits posting to the main
 * thread.
 */
package chromecast.player;

import android.widget.Toast;

import com.renvolia.framework.chromecast.AimChromecast;

public class ShowToastRunnable implements Runnable {
    public final AimChromecast chromecast;
    public final int messageId;

    public ShowToastRunnable(AimChromecast chromecast, int messageId) {
        this.chromecast = chromecast;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Toast.makeText(chromecast.context, messageId, Toast.LENGTH_SHORT).show();
    }
}
