package com.obleno.core.streaming

import android.net.Uri
import android.os.SystemClock
import com.ad.core.AdSDK
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent

/**
 * The stream manager the app plays its live streams through. The player hands it the stream's
 * metadata: a "url" entry that carries an ad's duration (durationMilliseconds, with an adId) starts
 * an ad break for that ad; any other url entry ends a running break.
 */
class OblenoAdStreamManager(settings: AdManagerStreamingSettings?) : AdStreamManager(settings) {

    override fun onMetadataFromPlayer(metadataList: MutableList<AdPlayer.MetadataItem>, metadataTimestamp: Long) {
        for (item in metadataList) {
            if (item.key != "url") continue
            val uri = Uri.parse(item.value)
            val duration = if (uri.isHierarchical) uri.getQueryParameter("durationMilliseconds")?.toDoubleOrNull() else null
            if (duration != null) {
                adBreakDetected(item.value, uri.getQueryParameter("adId"), duration / 1000.0, SystemClock.uptimeMillis())
            } else if (currentAdBaseManager != null) {
                adBreakFinished()
            }
        }
    }

    /** Logs that an ad-fetch request went out, with the ad break it belongs to when there is one. */
    fun logAfrRequest(adRequestId: String, source: String, adBaseManager: AdBaseManagerForModules?) {
        val params = mutableMapOf<String, Any?>("adRequestId" to adRequestId, "source" to source)
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "ad-stream-manager-afr-request",
                "ADREN",
                AnalyticsCollector.Level.INFO,
                params,
                adBaseManager?.analyticsLifecycle?.customData?.params?.toMutableMap()
            )
        )
    }
}
