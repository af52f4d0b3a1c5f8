package com.ad.core.adFetcher.model

/** An <Extension>: its type, its text and the verifications it may carry. */
data class VastExtension @JvmOverloads constructor(
    var type: String? = null,
    var value: String? = null,
    var adVerifications: MutableList<Verification>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
