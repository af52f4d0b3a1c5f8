package com.obleno.core.streaming

import android.net.Uri
import android.os.SystemClock
import com.ad.core.AdSDK
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.ad.core.streaming.DvrMetadata
import app.ads.AdMetadata
import app.metadata.OblenoMetadataDecoder
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent

/**
 * The stream manager the app plays its live streams through. The player hands it the stream's
 * metadata: DVR buffer info goes to the listeners; an "adwData=" entry (decoded by
 * OblenoMetadataDecoder) or a "url" entry that carries an ad's duration (durationMilliseconds, with
 * an adId) starts an ad break for that ad, fetched from the batch's http url if there is one; any
 * other url entry ends a running break.
 */
class OblenoAdStreamManager(settings: AdManagerStreamingSettings?) : AdStreamManager(settings) {

    /**
     * Order matters: DVR info goes out first, then a decoded ad wins over the url entries, which
     * are read only when no ad was decoded.
     */
    override fun onMetadataFromPlayer(metadataList: MutableList<AdPlayer.MetadataItem>, metadataTimestamp: Long) {
        // Entries are matched by substring; one that DvrMetadata cannot parse is skipped.
        metadataList.filter { it.value.contains("\"buffer-info\"") }.forEach { item ->
            DvrMetadata.fromJson(item.value)?.let { dvr ->
                listenerList.forEach { it.get()?.onDvrMetadataReceived(this, dvr.bufferInfo) }
            }
        }
        // The callback overwrites, so if the decoder reports several ads, the last one wins.
        var inserted: AdMetadata? = null
        OblenoMetadataDecoder().decode(metadataList) { inserted = it }
        // An ad with duration 0 or less is ignored and the url entries are read instead.
        inserted?.takeIf { it.duration > 0 }?.let { ad ->
            val adUrl = metadataList.firstOrNull { it.key == "url" && it.value.startsWith("http") }?.value
            adBreakDetected(adUrl, ad.id, ad.duration, SystemClock.uptimeMillis())
            // Returns so the url entries are not read again as breaks or break ends.
            return
        }
        for (item in metadataList) {
            if (item.key != "url") continue
            // Each "url" entry is handled in turn, so a list with several can start and end breaks
            // more than once.
            val uri = Uri.parse(item.value)
            // Non-hierarchical URIs, such as "mailto:" ones, have no query and count as having no
            // duration.
            val duration = if (uri.isHierarchical) uri.getQueryParameter("durationMilliseconds")?.toDoubleOrNull() else null
            if (duration != null) {
                // Milliseconds to seconds, e.g. 30000 gives 30.0; adId may be null.
                adBreakDetected(item.value, uri.getQueryParameter("adId"), duration / 1000.0, SystemClock.uptimeMillis())
            } else if (currentAdBaseManager != null) {
                adBreakFinished()
            }
        }
    }

    /** Logs that an ad-fetch request went out, with the ad break it belongs to when there is one. */
    fun logAfrRequest(adRequestId: String, source: String, adBaseManager: AdBaseManagerForModules?) {
        // The break's custom data travels as a mutable copy.
        val params = mutableMapOf<String, Any?>("adRequestId" to adRequestId, "source" to source)
        // Nothing is logged while AdSDK.analytics is null.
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
