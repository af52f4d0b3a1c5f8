package ads.mediation;

import android.view.View;

import androidx.annotation.RecentlyNonNull;

/**
 * Class to listen for banner ad events.
 *
 */
public interface BannerAdListener extends AdEventListener {
  @Override
  void onAdClicked();

  @Override
  void onAdClosed();

  /**
   * Kept only for compatibility; implement the AdLoadError overload, which describes the specific
   * error instead of a bare code.
   */
  @Override
  @Deprecated
  void onAdFailedToLoad(int errorCode);

  @Override
  void onAdFailedToLoad(@RecentlyNonNull errors.AdLoadError error);

  @Override
  void onAdLeftApplication();

  /**
   * Called when an ad has been loaded.
   * 当广告已加载时调用。
   */
  void onAdLoaded(@RecentlyNonNull View adView);

  @Override
  void onAdOpened();
}
