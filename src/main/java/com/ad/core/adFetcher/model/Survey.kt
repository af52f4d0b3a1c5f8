/*
 * Holds survey text, empty by default, its optional type, and xmlString.
 */
package com.ad.core.adFetcher.model

data class Survey(
    var value: String = "",
    var type: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
