package com.ad.core

import com.ad.core.adFetcher.model.Ad
import com.ad.core.macro.BreakPosition
import com.obleno.common.AdPlayer

/** What the integrating app tells the SDK of its content: its player, its ad type, the break position. */
class IntegratorContext @JvmOverloads constructor(
    var contentPlayer: AdPlayer? = null,
    var adType: Ad.AdType? = null,
    var breakPosition: BreakPosition? = null
)
