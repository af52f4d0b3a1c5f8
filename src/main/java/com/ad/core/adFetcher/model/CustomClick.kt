/*
 * Click record whose text value defaults to an empty string and is never null; id is optional.
 */
package com.ad.core.adFetcher.model

data class CustomClick @JvmOverloads constructor(
    var value: String = "",
    var id: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
