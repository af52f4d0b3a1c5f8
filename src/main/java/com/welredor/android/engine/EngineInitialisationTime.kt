/*
 * Converts a duration into a metric through Metric.initialisationTime.
 */
package com.welredor.android.engine

import app.metrics.Metric

private object EngineInitialisationTime : (Long) -> Metric {
    override fun invoke(time: Long): Metric = Metric.initialisationTime(time)
}
