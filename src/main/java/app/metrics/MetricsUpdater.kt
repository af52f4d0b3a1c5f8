package app.metrics

import com.welredor.android.metrics.SdkMetrics

/**
 * Used to track [SdkMetrics] metrics.
 */
interface MetricsUpdater {
    /**
     * Method to update the metrics of the SDK.
     */
    fun updateMetrics(update: (SdkMetrics) -> SdkMetrics)
}
