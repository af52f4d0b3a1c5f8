package com.ad.core.adBaseManager.internal

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.macro.MacroContext
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.obleno.common.macro.VASTErrorCode

/**
 * Fires the VAST impression, tracking and error URLs of the ads of an ad break, each impression
 * and each tracking event once per ad (cleanup starts over for the next ad). The URLs that the ad
 * break's adapter adds are asked for only while external communication is not disabled.
 */
class ImpressionsAndTrackingsReporting {

    /**
     * Keys of impressions and once-only trackings already fired. Each key holds the ad's identity
     * hash, so two ad objects with the same id are counted apart.
     */
    private val sent = mutableSetOf<String>()

    /**
     * Must run between ads. Otherwise a reused ad object reports nothing again.
     */
    fun cleanup() {
        sent.clear()
    }

    private fun fire(adManager: AdBaseManagerForModules, urls: List<String>, macros: MacroContext? = null) {
        // Blank URLs are dropped, and the rest are trimmed before macro expansion and firing.
        urls.filter { it.isNotBlank() }.forEach { UrlEventDispatcher.fireWithMacroExpansion(it.trim(), adManager, macros) }
    }

    fun reportImpressions(adManager: AdBaseManagerForModules, ad: AdDataForModules, disabledExternalCommunication: Boolean) {
        // add is false for a key already present, so a second call for the same ad object fires
        // nothing.
        if (!sent.add("impression:" + ad.id + ":" + System.identityHashCode(ad))) return
        val urls = ad.impressions().map { it.value }.toMutableList()
        if (!disabledExternalCommunication) {
            // The adapter's URLs follow the ad's own. If get() gives null, only the ad's URLs
            // fire.
            adManager.adBaseManagerAdapter?.get()?.let { urls += it.urlsForImpression(adManager, ad) }
        }
        fire(adManager, urls)
    }

    /** Reports the tracking event that an ad break event stands for, if any. */
    fun reportTrackings(
        adManager: AdBaseManagerForModules,
        ad: AdDataForModules,
        duration: Double,
        eventType: AdEvent.Type,
        disabledExternalCommunication: Boolean
    ) {
        // Events with no VAST tracking, such as DidStartPlaying, report nothing.
        val trackingType = trackingEventType(eventType) ?: return
        reportTrackings(adManager, ad, duration, trackingType, Tracking.MetricType.LINEAR_AD_METRIC, disabledExternalCommunication)
    }

    @JvmName("reportTrackings\$obleno_core_release")
    fun reportTrackings(
        adManager: AdBaseManagerForModules,
        ad: AdDataForModules,
        duration: Double,
        eventType: Tracking.EventType,
        metricType: Tracking.MetricType,
        disabledExternalCommunication: Boolean
    ) {
        // One key per event type, metric and ad object, so a second COMPLETE for the same ad fires
        // nothing.
        val key = "tracking:" + eventType + ":" + metricType + ":" + System.identityHashCode(ad)
        val repeatable = eventType in REPEATABLE
        // Repeatable events fire every time and are never recorded in sent.
        if (!repeatable && !sent.add(key)) return
        val urls = ad.trackingEvents(eventType, metricType).map { it.value }.toMutableList()
        if (!disabledExternalCommunication) {
            adManager.adBaseManagerAdapter?.get()?.let { urls += it.urlsForTracking(eventType, adManager, ad) }
        }
        fire(adManager, urls)
    }

    fun reportErrors(adManager: AdBaseManagerForModules, ad: AdDataForModules, code: VASTErrorCode?, disabledExternalCommunication: Boolean) {
        // With no code given, this counts as a general linear error, passed to macro expansion of
        // every URL.
        val errorCode = code ?: VASTErrorCode.GENERAL_LINEAR_ERROR
        // Errors are not deduplicated: each call fires again.
        val urls = ad.errorUrlStrings.toMutableList()
        if (!disabledExternalCommunication) {
            adManager.adBaseManagerAdapter?.get()?.let { urls += it.urlsForError(errorCode, adManager, ad) }
        }
        fire(adManager, urls, MacroContext(errorCode = errorCode))
    }

    fun reportNoAdUrls(adManager: AdBaseManagerForModules, url: String, disabledExternalCommunication: Boolean) {
        // The no-ad URL itself fires first, then any adapter URLs.
        val urls = mutableListOf(url)
        if (!disabledExternalCommunication) {
            adManager.adBaseManagerAdapter?.get()?.let { urls += it.urlsForNoAd(adManager, url) }
        }
        fire(adManager, urls)
    }

    @JvmName("reportCompanionClickUrls\$obleno_core_release")
    fun reportCompanionClickUrls(adManager: AdBaseManagerForModules, ad: AdDataForModules) {
        // Click tracking of the selected companion only. Missing lists give none, and null values
        // are dropped.
        val urls = ad.selectedCompanionVast?.companionClickTracking?.mapNotNull { it.value }?.toMutableList() ?: mutableListOf()
        adManager.adBaseManagerAdapter?.get()?.let { urls += it.urlsForCompanionClickTracking(adManager, ad) }
        fire(adManager, urls)
    }

    fun reportVideoClickUrls(adManager: AdBaseManagerForModules, ad: AdDataForModules) {
        val urls = ad.allVideoClickTrackingUrlStrings.toMutableList()
        adManager.adBaseManagerAdapter?.get()?.let { urls += it.urlsForVideoClickTracking(adManager, ad) }
        fire(adManager, urls)
    }

    companion object {
        /**
         * Events that can happen many times per ad. Every other tracking fires once per ad object
         * until cleanup.
         */
        private val REPEATABLE = setOf(
            Tracking.EventType.MUTE, Tracking.EventType.UNMUTE, Tracking.EventType.PAUSE,
            Tracking.EventType.RESUME, Tracking.EventType.PROGRESS
        )

        /** The VAST tracking event of an ad break event, null for events that have none. */
        fun trackingEventType(type: AdEvent.Type): Tracking.EventType? = when (type) {
            AdEvent.Type.Position.Loaded -> Tracking.EventType.LOADED
            AdEvent.Type.Position.Start -> Tracking.EventType.START
            AdEvent.Type.Position.FirstQuartile -> Tracking.EventType.FIRST_QUARTILE
            AdEvent.Type.Position.Midpoint -> Tracking.EventType.MIDPOINT
            AdEvent.Type.Position.ThirdQuartile -> Tracking.EventType.THIRD_QUARTILE
            AdEvent.Type.Position.Complete -> Tracking.EventType.COMPLETE
            AdEvent.Type.State.DidPausePlaying -> Tracking.EventType.PAUSE
            AdEvent.Type.State.DidResumePlaying -> Tracking.EventType.RESUME
            AdEvent.Type.State.DidSkip -> Tracking.EventType.SKIP
            AdEvent.Type.State.NotUsed -> Tracking.EventType.NOT_USED
            else -> null
        }
    }
}
