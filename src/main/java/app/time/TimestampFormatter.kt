package app.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.getOrSet

/**
 * Formatter for timestamps
 */
object TimestampFormatter {
    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance instead of
     * sharing one across callers.
     */
    private val formatters = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat = createFormatter()
    }

    private fun createFormatter(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            // The literal 'Z' suffix claims UTC, so the zone must be set to UTC or the output
            // would be mislabelled.
            timeZone = TimeZone.getTimeZone("UTC")
        }

    /**
     * Format the current time to RFC3339 format in UTC timezone with millisecond precision
     */
    fun currentTimeAsString(): String = formatters.getOrSet { createFormatter() }.format(Date())
}
