package com.ad.core.adFetcher.model

data class Ad(
    var id: String? = null,
    var sequence: Int? = -1,
    var conditionalAd: Boolean? = false,
    var adType: String? = null,
    var inLine: InLine? = null,
    var wrapper: Wrapper? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {

    /**
     * Parses the Ad Type of the ad, returns null if the ad is neither of VIDEO, AUDIO or HYBRID.
     *
     */
    fun adTypeEnumValue(): AdType? {
        if (adType != null) {
            // Matches case-insensitively after trimming, so " Audio " maps to AUDIO; unknown
            // values return null.
            return AdType.values().firstOrNull { it.rawValue.equals(adType!!.trim(), true) }
        }
        return null
    }

    /**
     * Enum class containing types of Ad.
     *
     * @property rawValue value of this enum
     */
    enum class AdType(val rawValue: String) {
        VIDEO("video"), AUDIO("audio"), HYBRID("hybrid")
    }
}
