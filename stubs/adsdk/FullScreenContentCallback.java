// Stand-in for the mobile ads SDK's FullScreenContentCallback (package adsdk in this app): the
// callbacks of a full-screen ad, all empty by default.
package adsdk;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
