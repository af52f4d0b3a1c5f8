package com.ad.core.utils.common.extension

/** Milliseconds to seconds. */
fun Long.toSecondsTimestamp(): Double = this / 1000.0
