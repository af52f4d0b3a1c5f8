package com.ad.core.companion

/**
 * Defines the options that have to be followed by a companion
 */
class AdCompanionOptions(
    var extraExposureTime: Double = 0.0,
    var preferredResourceType: CompanionResourceType = CompanionResourceType.FIRST_RESOURCE_AVAILABLE
) {

    /**
     * preferredResourceType is left out, so two options differing only in resource type print the
     * same.
     */
    override fun toString(): String {
        return "AdCompanionOptions (" +
                "extraExposureTime = $extraExposureTime" +
                ')'
    }

}
