/*
 * Resource record whose apiFramework and type default to null, while value defaults to an empty
 * string.
 */
package com.ad.core.adFetcher.model

data class ExecutableResource @JvmOverloads constructor(
    var apiFramework: String? = null,
    var type: String? = null,
    var value: String = "",
    override var xmlString: String? = null
) : VastDataClassInterface
