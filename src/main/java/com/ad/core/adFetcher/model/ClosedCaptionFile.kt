/*
 * Holds nullable value, type, language and xmlString; data-class equality compares all four.
 */
package com.ad.core.adFetcher.model

data class ClosedCaptionFile @JvmOverloads constructor(
    var value: String? = null,
    var type: String? = null,
    var language: String? = null,
    override var xmlString: String? = null
):VastDataClassInterface
