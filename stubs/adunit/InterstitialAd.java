// Stand-in for the mobile ads SDK's InterstitialAd (package adunit in this app). Ad services are
// not rebuilt: load always answers "no fill" on the main thread, so no interstitial is shown and
// the splash screen's ad timeout routes on.
package adunit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adsdk.AdError;
import adsdk.FullScreenContentCallback;

public abstract class InterstitialAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static void load(Context context, String adUnitId, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new AdError(ERROR_CODE_NO_FILL, "No fill.", "stand-in"));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
