/*
 * Holds a JavaScript resource's API framework, browser-optional flag and value; unlike the other
 * fields, value defaults to an empty string and is never null.
 */
package com.ad.core.adFetcher.model

data class JavaScriptResource @JvmOverloads constructor(
    var apiFramework: String? = null,
    var browserOptional: Boolean? = null,
    var value: String = "",
    override var xmlString: String? = null
) : VastDataClassInterface
