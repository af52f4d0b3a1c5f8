package com.ad.core.adFetcher.model

/**
 *
 * @param value value of this AdSystem.
 * @param version version of this AdSystem.
 *
 * @param xmlString original xml string from which this class is initialized, default is null.
 */
data class AdSystem(
    var value: String? = null,
    var version: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
