/*
 * Holds a universal ad id and its registry, each defaulting to "unknown" when not given, plus
 * xmlString.
 */
package com.ad.core.adFetcher.model

data class UniversalAdId(
    var value: String = UNIVERSAL_AD_ID_UNKNOWN,
    var idRegistry: String = ID_REGISTRY_UNKNOWN,
    override var xmlString: String? = null
) : VastDataClassInterface {

    companion object {

        const val UNIVERSAL_AD_ID_UNKNOWN = "unknown"

        const val ID_REGISTRY_UNKNOWN = "unknown"
    }
}
