/*
 * Holds nullable value, authority and xmlString, each null unless given.
 */
package com.ad.core.adFetcher.model

data class Category @JvmOverloads constructor(
    var value: String? = null,
    var authority: String? = null,
    override var xmlString: String? = null
):VastDataClassInterface
