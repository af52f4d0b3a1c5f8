package com.ad.core.adBaseManager;

import com.obleno.common.analytics.AnalyticsCustomData;

/**
 * An ad break as the integrator drives it: an AdManager (ads of an ad request) or the ad break of
 * a stream.
 */
public interface AdBaseManager {

    AnalyticsCustomData getAnalyticsCustomData();

    void setAnalyticsCustomData(AnalyticsCustomData data);

    /** The play head of the current ad, in seconds. */
    double getCurrentTime();

    void skipAd();

    void setListener(AdBaseManagerListener listener);

    /**
     * Supplies the extra URLs added to this break's reported impressions, trackings, errors and
     * clicks.
     */
    void setAdapter(AdBaseManagerAdapter adapter);
}
