package ads.mediation;

import androidx.annotation.RecentlyNonNull;

import customevent.NativeAdData;

/**
 * Class to listen for native ad events.
 *
 */
public interface NativeAdListener extends AdEventListener {
  @Override
  void onAdClicked();

  @Override
  void onAdClosed();

  /**
   * Deprecated; implement the AdLoadError overload instead. Native listeners also get
   * onAdImpression, which the other listener interfaces lack.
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
   *
   * @param data native ad wrapper instance.
   */
  void onAdLoaded(@RecentlyNonNull NativeAdData data);

  /**
   * Called when an ad received an impression.
   * 收到广告印象时调用
   */
  void onAdImpression();

  @Override
  void onAdOpened();
}
