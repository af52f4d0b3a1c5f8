package com.ad.core.adFetcher.model

/** An <Impression> URL with its optional id. */
data class Impression @JvmOverloads constructor(
    var value: String = "",
    var impressionId: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
