package com.ad.core.adFetcher.model

/**
 *
 * @param authority value of authority.
 * @param value value of these BlockedAdCategories.
 *
 * @param xmlString original xml string from which this class is initialized, default is null.
 */
data class BlockedAdCategories(
    var authority: String? = null,
    var value: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
