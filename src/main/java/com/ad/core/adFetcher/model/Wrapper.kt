package com.ad.core.adFetcher.model

/**
 * A <Wrapper> ad: vastAdTagUri names the next VAST document; its impressions, trackings and
 * verifications are added to those of the ad it leads to.
 */
data class Wrapper @JvmOverloads constructor(
    var followAdditionalWrappers: Boolean = true,
    var allowMultipleAds: Boolean = false,
    var fallbackOnNoAd: Boolean? = null,
    var adSystem: AdSystem? = null,
    var vastAdTagUri: String = "",
    var pricing: Pricing? = null,
    var errors: MutableList<String>? = null,
    var impressions: MutableList<Impression>? = null,
    var viewableImpression: ViewableImpression? = null,
    var adVerifications: MutableList<Verification>? = null,
    var creatives: MutableList<Creative>? = null,
    var extensions: MutableList<VastExtension>? = null,
    var blockedAdCategories: MutableList<BlockedAdCategories>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
