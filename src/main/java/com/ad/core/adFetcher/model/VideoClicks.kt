package com.ad.core.adFetcher.model

/** The <VideoClicks> of a linear creative. */
data class VideoClicks @JvmOverloads constructor(
    var clickThrough: ClickThrough? = null,
    var clickTrackingList: MutableList<ClickTracking>? = null,
    var customClicks: MutableList<CustomClick>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
