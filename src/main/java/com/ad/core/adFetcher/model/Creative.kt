/*
 * Mutable record grouping a creative's identifiers, extensions and linear, nonlinear and companion
 * parts; every property defaults to null, so unset parts stay null.
 */
package com.ad.core.adFetcher.model

data class Creative @JvmOverloads constructor(
    var creativeId: String? = null,
    var adId: String? = null,
    var sequence: Int? = null,
    var apiFramework: String? = null,
    var universalAdId: UniversalAdId? = null,
    var creativeExtensions: MutableList<CreativeExtension>? = null,
    var linear: Linear? = null,
    var nonLinearAds: NonLinearAds? = null,
    var companionAds: CompanionAds? = null,
    override var xmlString: String? = null,
) : VastDataClassInterface
