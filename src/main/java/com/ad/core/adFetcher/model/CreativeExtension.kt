/*
 * Extension record whose value and attributes default to empty rather than null, while type may be
 * null.
 */
package com.ad.core.adFetcher.model

data class CreativeExtension @JvmOverloads constructor(
    var value: String = "",
    var type: String? = null,
    var attributes: MutableMap<String, String> = mutableMapOf(),
    override var xmlString: String? = null,
) : VastDataClassInterface
