package com.ad.core.adFetcher.model

/**
 * Every parsed VAST element keeps the raw XML text it was parsed from.
 */
interface VastDataClassInterface {
    /**
     * Every model's constructor defaults this to null, so readers must allow it to be absent.
     */
    var xmlString: String?
}
