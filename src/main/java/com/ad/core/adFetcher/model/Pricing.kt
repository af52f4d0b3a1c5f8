/*
 * Holds a pricing value as a BigDecimal with its model and currency strings, all nullable, plus
 * the interface's xmlString.
 */
package com.ad.core.adFetcher.model

import java.math.BigDecimal

data class Pricing(
    var value: BigDecimal? = null,
    var model: String? = null,
    var currency: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
