package com.ad.core.module

import com.ad.core.adBaseManager.AdData
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adFetcher.model.Verification
import com.ad.core.cache.AssetQuality
import com.ad.core.companion.CompanionResourceType

/**
 * Ad data with the extra VAST details that modules read: creatives, wrappers, tracking,
 * verification, media files and companion data.
 */
interface AdDataForModules : AdData {
    val isExtension: Boolean
    var assetQuality: AssetQuality
    val inlineAd: Ad?
    val selectedCreativeForMediaUrl: Creative?
    val wrapperAds: List<Ad>?
    fun trackingEvents(type: Tracking.EventType, metricType: Tracking.MetricType): List<Tracking>
    val adParametersString: String?
    fun impressions(): List<Impression>
    val allVastVerifications: List<Verification>
    val errorUrlStrings: List<String>
    val hasFoundMediaFile: Boolean
    fun mediaFiles(): List<MediaFile>
    val selectedMediaFile: MediaFile?
    // Methods related to the companion ad
    val hasFoundCompanion: Boolean //!< if a companion was picked
    fun addAdCompanion(htmlData: String)
    val companionResource: String?
    val companionResourceType: CompanionResourceType?
    val selectedCreativeForCompanion: Creative?
    val selectedCompanionVast: CompanionVast?

    // Returns simple ad type (audio or video) based on what the system managed to fetch
    fun apparentAdType(): Ad.AdType = this.inlineAd?.adTypeEnumValue() ?: if ((videoClickThroughUrlString != null) || allVideoClickTrackingUrlStrings.isNotEmpty()) Ad.AdType.VIDEO else Ad.AdType.AUDIO

    /// Returns all "video" click tracking urls for the selected creative and the wrapper ads. It helps to implement video click tracking properly.
    /// list of click tracking urls that should be fired at each click event, for each tracker
    val allVideoClickTrackingUrlStrings: List<String>
        get() = buildList {
            // Click trackers from the selected creative come first, then those of each wrapper ad
            // in list order. Entries with a null value are dropped.
            this@AdDataForModules.selectedCreativeForMediaUrl?.linear?.videoClicks?.clickTrackingList?.let {
                addAll(it.mapNotNull { clickTracking -> clickTracking.value })
            }
            // Every linear creative of every wrapper counts, not only a selected one. With no
            // selected creative and no wrappers the list is empty.
            this@AdDataForModules.wrapperAds?.forEach { wrapperAd ->
                wrapperAd.wrapper?.creatives?.forEach { creative ->
                    creative.linear?.videoClicks?.clickTrackingList?.let {
                        addAll(it.mapNotNull { clickTracking -> clickTracking.value })
                    }
                }
            }

        }

    // url of the page to open on video clicks, taken from the selected creative
    val videoClickThroughUrlString: String?
        get() {
            // Null when no creative is selected or it lacks linear, videoClicks or clickThrough. A
            // null here, plus no click trackers, makes apparentAdType fall back to AUDIO.
            return this.selectedCreativeForMediaUrl?.linear?.videoClicks?.clickThrough?.value
        }
}
