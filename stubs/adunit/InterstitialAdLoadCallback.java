// Stand-in for the mobile ads SDK's InterstitialAdLoadCallback (package adunit in this app).
package adunit;

import adsdk.AdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(AdError adError) {
    }
}
