package ads.mediation;

import androidx.annotation.RecentlyNonNull;

/**
 * Class to listen for ad events.
 *
 */
public interface SimpleAdListener extends AdEventListener {
  @Override
  void onAdClicked();

  @Override
  void onAdClosed();

  /**
   * Deprecated; implement the AdLoadError overload, which describes the specific error instead of
   * a code.
   */
  @Override
  @Deprecated
  void onAdFailedToLoad(int errorCode);

  @Override
  void onAdFailedToLoad(@RecentlyNonNull errors.AdLoadError error);

  @Override
  void onAdLeftApplication();

  /**
   * Called when an ad is loaded.
   */
  void onAdLoaded();

  @Override
  void onAdOpened();
}
