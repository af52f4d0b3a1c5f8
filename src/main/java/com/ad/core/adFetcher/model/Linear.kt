/*
 * Groups a linear ad's skip offset, duration, media files, ad parameters, tracking events, video
 * clicks and icons. Every field defaults to null, so @JvmOverloads lets Java callers pass only
 * leading arguments.
 */
package com.ad.core.adFetcher.model

data class Linear @JvmOverloads constructor(
    var skipoffset: String? = null,
    var duration: Double? = null,
    var mediaFiles: MediaFiles? = null,
    var adParameters: AdParameters? = null,
    var trackingEvents: MutableList<Tracking>? = null,
    var videoClicks: VideoClicks? = null,
    var icons: MutableList<VastIcon>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
