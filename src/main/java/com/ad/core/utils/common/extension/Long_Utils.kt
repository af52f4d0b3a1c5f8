package com.ad.core.utils.common.extension

/** Milliseconds to seconds. */
fun Long.toSecondsTimestamp(): Double = this / 1000.0

/**
 * coerceIn throws IllegalArgumentException when a > b. E.g. 15 clamped between 0 and 10 gives 10.
 */
fun Long.clampedBetween(a: Long, b: Long): Long = coerceIn(a, b)
