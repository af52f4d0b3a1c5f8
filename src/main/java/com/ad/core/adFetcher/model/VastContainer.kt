package com.ad.core.adFetcher.model

/**
 * The root <VAST> element: its version, its ads and the error URLs of an empty response.
 */
data class VastContainer @JvmOverloads constructor(
    var version: String? = null,
    var ads: MutableList<Ad>? = null,
    var errorList: MutableList<String>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
