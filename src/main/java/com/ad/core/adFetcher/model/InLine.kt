package com.ad.core.adFetcher.model

/**
 * An <InLine> ad: impressions and creatives are always present lists; the optional children stay
 * null when absent.
 */
data class InLine @JvmOverloads constructor(
    var adSystem: AdSystem? = null,
    var adTitle: String = "",
    var adServingId: String = "",
    var description: String? = null,
    var advertiser: Advertiser? = null,
    var pricing: Pricing? = null,
    var survey: Survey? = null,
    var expires: Int? = null,
    var categories: MutableList<Category>? = null,
    var errors: MutableList<String>? = null,
    var impressions: MutableList<Impression> = mutableListOf(),
    var viewableImpression: ViewableImpression? = null,
    var adVerifications: MutableList<Verification>? = null,
    var creatives: MutableList<Creative> = mutableListOf(),
    var extensions: MutableList<VastExtension>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
