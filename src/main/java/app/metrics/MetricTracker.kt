/*
 * Records API call timings, memory usage, ready-made Metric values and timed blocks through a
 * Metric transform.
 */
package app.metrics

import com.welredor.android.metrics.ApiFunction

interface MetricTracker {

    fun <T> trackApiCall(
        function: ApiFunction,
        block: () -> T
    ): T

    fun trackMemory()

    fun trackMetric(metric: Metric)

    fun <T> trackTime(block: () -> T, transform: (Long) -> Metric): T
}
