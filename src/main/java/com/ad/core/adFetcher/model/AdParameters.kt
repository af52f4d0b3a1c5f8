package com.ad.core.adFetcher.model

/**
 *
 * @param value value of these AdParameters.
 * @param xmlEncoded value of xmlEncoded.
 *
 * @param xmlString original xml string from which this class is initialized, default is null.
 */
data class AdParameters(
    var value: String? = null,
    var xmlEncoded: Boolean? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
