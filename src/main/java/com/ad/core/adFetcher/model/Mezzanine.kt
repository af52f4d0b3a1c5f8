package com.ad.core.adFetcher.model

/** The <Mezzanine> file of a linear creative. */
data class Mezzanine @JvmOverloads constructor(
    var value: String = "",
    var delivery: String = "",
    var type: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var codec: String? = null,
    var id: String? = null,
    var fileSize: Int? = null,
    var mediaType: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
