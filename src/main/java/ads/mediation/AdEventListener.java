package ads.mediation;

import androidx.annotation.RecentlyNonNull;

/**
 * Implement this interface to listen to ad events.
 *
 */
public interface AdEventListener {
  /**
   * Called when an ad failed to load.
   *
   * @deprecated Use {@link #onAdFailedToLoad(errors.AdLoadError)}.
   */
  @Deprecated
  void onAdFailedToLoad(int errorCode);

  /**
   * Called when an ad failed to load.
   *
   * @param error describing the specific error that occurred.
   */
  void onAdFailedToLoad(@RecentlyNonNull errors.AdLoadError error);

  /**
   * Called when an ad opens an overlay that covers the screen.
   */
  void onAdOpened();

  /**
   * Called when an ad leaves the application.
   */
  void onAdLeftApplication();

  /**
   * Called when an ad is closed.
   */
  void onAdClosed();

  /**
   * Called when the ad is clicked.
   */
  void onAdClicked();
}
