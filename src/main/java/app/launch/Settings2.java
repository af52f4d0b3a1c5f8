package app.launch;

import adsdk.AdError;
import adunit.InterstitialAd;
import adunit.InterstitialAdLoadCallback;

/**
 * Loads the start-up interstitial and shows it once loaded; its dismissal routes on through the
 * splash screen's interstitial callback. A failed load leaves routing to the ad timeout.
 */
public class Settings2 implements Runnable {

    public final SplashActivity activity;

    public Settings2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.listenApp == null) {
            return;
        }
        InterstitialAd.load(activity, activity.listenApp.getAdUnitId(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The ad can load after the splash has finished or the app is gone; then it is not
                // shown.
                if (activity.listenApp == null || activity.initDone) {
                    return;
                }
                activity.interstitialAd = interstitialAd;
                // The callback is set before show, so the dismissal routes on through the splash
                // screen.
                interstitialAd.setFullScreenContentCallback(activity.interstitialCallback);
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                // Nothing else happens on failure; the ad timeout routes on.
                adError.getMessage();
            }
        });
    }
}
