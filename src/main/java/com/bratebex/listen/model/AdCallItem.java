package com.bratebex.listen.model;

/**
 * The ad unit ids of the init feed.
 */
public class AdCallItem {
    /**
     * Each id is null until something assigns it.
     */
    public String appAndroidInterstitialAdId;
    public String appAndroidBannerAdId;
    public String appAndroidTransitionalAdId;
}
