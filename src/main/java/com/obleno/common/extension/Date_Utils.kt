package com.obleno.common.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** ISO 8601 in UTC with milliseconds, e.g. 2024-01-31T12:00:00.000Z. */
fun Date.toIso8601(): String {
    // A new format for each call, since SimpleDateFormat is not thread-safe.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    // UTC, so the literal 'Z' in the pattern holds.
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(this)
}
