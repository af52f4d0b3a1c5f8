/*
 * Helpers that convert doubles from seconds to milliseconds or nanoseconds by truncating, clamp
 * them to a range and round them to a set number of decimals.
 */
package com.ad.core.utils.common.extension

import androidx.annotation.Keep
import java.math.BigDecimal
import java.math.RoundingMode

@Keep
fun Double.toMillisecondsTimestamp() = (this * 1000).toLong()

@Keep
fun Double.toNanoSecondsTimestamp() = (this * 1000_000_000).toLong()

@Keep
fun Double.clampedBetween(a: Double, b: Double): Double {
    val min = minOf(a, b)
    val max = maxOf(a, b)
    if(this < min) {
        return min
    } else if(this > max) {
        return max
    }
    return this
}

@Keep
fun Double.limitToDecimals(maxDecimals: Int): Double {
    val unboundedDecimalScale = if(maxDecimals < 0) 0 else maxDecimals
    // BigDecimal(this) keeps the exact binary value, so 2.675 (stored slightly below) rounds to
    // 2.67 at 2 decimals; a negative count becomes 0.
    return BigDecimal(this).setScale(unboundedDecimalScale, RoundingMode.HALF_UP).toDouble()
}
