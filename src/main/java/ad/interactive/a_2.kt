package ad.interactive

import com.ad.core.adFetcher.model.Ad
import com.ad.core.module.AdDataForModules

/**
 * AdDataForModules' apparent ad type and its click-through and click-tracking getters for this package's Java ads, which
 * override them: the selected creative's video clicks, then those of each wrapper.
 */
object a_2 {
    /**
     * The inline ad's own type wins; otherwise any video click-through or click-tracking URL makes
     * it VIDEO, else AUDIO.
     */
    @JvmStatic
    fun apparentAdType(ad: AdDataForModules): Ad.AdType = ad.inlineAd?.adTypeEnumValue()
        ?: if (ad.videoClickThroughUrlString != null || ad.allVideoClickTrackingUrlStrings.isNotEmpty()) Ad.AdType.VIDEO else Ad.AdType.AUDIO

    @JvmStatic
    fun getVideoClickThroughUrlString(ad: AdDataForModules): String? =
        ad.selectedCreativeForMediaUrl?.linear?.videoClicks?.clickThrough?.value

    @JvmStatic
    fun getAllVideoClickTrackingUrlStrings(ad: AdDataForModules): List<String> = buildList {
        // The selected creative's trackers come first, then each wrapper's in order; null values
        // are dropped and duplicates kept.
        ad.selectedCreativeForMediaUrl?.linear?.videoClicks?.clickTrackingList?.let { list -> addAll(list.mapNotNull { it.value }) }
        ad.wrapperAds?.forEach { wrapperAd ->
            wrapperAd.wrapper?.creatives?.forEach { creative ->
                creative.linear?.videoClicks?.clickTrackingList?.let { list -> addAll(list.mapNotNull { it.value }) }
            }
        }
    }
}
