package com.ad.core.adBaseManager

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.VastExtension

/** One ad of an ad break, as the integrator sees it. */
interface AdData {
    /**
     * Only adFormat and the three lists are non-null, and the lists can still be empty.
     */
    val id: String?
    val adFormat: AdFormat
    val pricing: Pricing?
    val mediaUrlString: String?
    val duration: Double?
    val skipOffset: Double?
    val width: Int?
    val height: Int?
    val adParameters: AdParameters?
    val allCompanions: List<CompanionVast>
    val creativeExtensions: List<CreativeExtension>
    val extensions: List<VastExtension>
}
