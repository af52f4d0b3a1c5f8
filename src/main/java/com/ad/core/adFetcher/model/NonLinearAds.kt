package com.ad.core.adFetcher.model

/** The <NonLinearAds> of a creative. */
data class NonLinearAds @JvmOverloads constructor(
    var nonLinearList: MutableList<NonLinear>? = null,
    var trackingEvents: MutableList<Tracking>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
