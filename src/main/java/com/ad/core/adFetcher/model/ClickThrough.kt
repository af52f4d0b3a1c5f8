/*
 * Holds nullable id, value and xmlString; @JvmOverloads lets Java callers omit trailing arguments.
 */
package com.ad.core.adFetcher.model

data class ClickThrough @JvmOverloads constructor(
    var id: String? = null,
    var value: String? = null,
    override var xmlString: String? = null
):VastDataClassInterface
