package com.ad.core.adFetcher.model

/**
 *
 * @param value value of this Advertiser.
 * @param advertiserId value of advertiserId.
 *
 * @param xmlString original xml string from which this class is initialized, default is null.
 */
data class Advertiser(
    var value: String? = null,
    var advertiserId: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
