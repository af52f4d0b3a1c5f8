package com.ad.core.adFetcher.model

/** A <ViewableImpression>: the URLs of its Viewable, NotViewable and ViewUndetermined children. */
data class ViewableImpression @JvmOverloads constructor(
    var viewableImpressionId: String? = null,
    var viewable: MutableList<String> = mutableListOf(),
    var notViewable: MutableList<String> = mutableListOf(),
    var viewUndetermined: MutableList<String> = mutableListOf(),
    override var xmlString: String? = null
) : VastDataClassInterface
