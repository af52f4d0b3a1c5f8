/*
 * Holds a verification event name and its value, with xmlString.
 */
package com.ad.core.adFetcher.model

data class TrackingVerification(
    var event: String? = null,
    var value: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
