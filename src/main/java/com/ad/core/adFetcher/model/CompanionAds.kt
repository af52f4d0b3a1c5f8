/*
 * Holds a nullable required string and mutable CompanionVast list, plus xmlString, all null by
 * default.
 */
package com.ad.core.adFetcher.model

data class CompanionAds @JvmOverloads constructor(
    var required: String? = null,
    var companionList: MutableList<CompanionVast>? = null,
    override var xmlString: String? = null
):VastDataClassInterface
