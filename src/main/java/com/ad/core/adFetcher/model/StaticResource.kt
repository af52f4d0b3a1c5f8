/*
 * Holds a resource value and its creative type, with xmlString.
 */
package com.ad.core.adFetcher.model

data class StaticResource(
    var value: String? = null,
    var creativeType: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
