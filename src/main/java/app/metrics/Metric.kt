/*
 * Builds named numeric samples that carry an optional label map, for a tracker to record. The
 * companion's factory functions fix each metric's name and turn their inputs into a Double value.
 * Durations are divided by 1000 into seconds, and counts and sizes are widened to Double. Some
 * factories also attach a version label or a context label. Each call returns a new immutable
 * instance.
 */
package app.metrics

import com.welredor.android.metrics.ApiFunction

/**
 * Equality and hashing cover name, value and labels together. Label values are Any?, so a label
 * may hold null. Labels default to an empty map.
 */
data class Metric(val name: String, val value: Double, val labels: Map<String, Any?> = emptyMap()) {

    companion object {

        private const val SDK_CALCULATE_DELTA_QUERYLANGUAGE_SECONDS =
            "sdk_calculate_delta_querylanguage_seconds"

        private const val SDK_EVENTS_BATCH_SIZE_TOTAL =
            "sdk_events_batch_size_total"
        /**
         * This name is public, unlike most of the others, so code outside the companion can refer
         * to it, for example as the name argument of requestSizeInBytes.
         */
        const val SDK_EVENTS_BATCH_SIZE_BYTES =
            "sdk_events_batch_size_bytes"

        const val SDK_EVENTS_QUERYLANGUAGE_SECONDS =
            "sdk_events_querylanguage_seconds"
        private const val SDK_EXTERNAL_STATE_QUERYLANGUAGE_SECONDS =
            "sdk_external_state_querylanguage_seconds"

        private const val SDK_EVENTS_BATCH_NO_RESPONSE_TOTAL =
            "sdk_events_batch_no_response_total"

        private const val SDK_FUNCTION_CALL_DURATION_SECONDS =
            "sdk_function_call_duration_seconds"

        private const val SDK_HEAP_MEMORY_BYTES_USED =
            "sdk_heap_memory_bytes_used"

        private const val SDK_HEAP_MEMORY_LIMIT_FRACTION_USED =
            "sdk_heap_memory_limit_fraction_used"

        private const val SDK_INITIALISATION_TOTAL =
            "sdk_initialisation_total"

        const val SDK_INITIALISATION_TASK_DURATION_SECONDS =
            "sdk_initialisation_task_duration_seconds"

        private const val SDK_DIRECT_STATE_MIGRATION_SECONDS =
            "sdk_direct_state_migration_seconds"

        private const val SDK_CACHE_REPLAY_MIGRATION_SECONDS =
            "sdk_cache_replay_migration_seconds"

        private const val SDK_MERGE_STATES_MIGRATION_SECONDS =
            "sdk_merge_states_migration_seconds"

        private const val SDK_QUERY_STATES_BYTE_TOTAL =
            "sdk_query_states_byte_total"

        private const val SDK_VERSION_LABEL = "sdk_version"

        private const val SDK_VERSION = "1.5.12"

        /**
         * Converts to Double before dividing so the fraction is kept: 1500 becomes 1.5, while
         * integer division would have given 1.
         */
        private fun Long.toSeconds(): Double = toDouble() / 1000

        fun calculateDelta(time: Long): Metric =
            Metric(SDK_CALCULATE_DELTA_QUERYLANGUAGE_SECONDS, time.toSeconds())

        /**
         * The three migration timings and the initialisation timing are the only samples tagged
         * with the version label, so readings can be told apart by that value.
         */
        fun migrationDirectTime(time: Long): Metric =
            Metric(
                SDK_DIRECT_STATE_MIGRATION_SECONDS,
                time.toSeconds(),
                mapOf(SDK_VERSION_LABEL to SDK_VERSION)
            )

        fun migrationViaCacheTime(time: Long): Metric =
            Metric(
                SDK_CACHE_REPLAY_MIGRATION_SECONDS,
                time.toSeconds(),
                mapOf(SDK_VERSION_LABEL to SDK_VERSION)
            )

        fun mergeStatesMigrationTime(time: Long): Metric =
            Metric(
                SDK_MERGE_STATES_MIGRATION_SECONDS,
                time.toSeconds(),
                mapOf(SDK_VERSION_LABEL to SDK_VERSION)
            )

        /**
         * Counts are widened to Double unchanged, so a batch of 25 becomes 25.0.
         */
        fun eventBatchSizeNoResponseTotal(size: Int): Metric =
            Metric(SDK_EVENTS_BATCH_NO_RESPONSE_TOTAL, size.toDouble())

        fun eventsBatchSizeTotal(size: Int): Metric =
            Metric(SDK_EVENTS_BATCH_SIZE_TOTAL, size.toDouble())

        fun eventsProcessed(time: Long): Metric =
            Metric(SDK_EVENTS_QUERYLANGUAGE_SECONDS, time.toSeconds())

        fun updateExternal(time: Long): Metric =
            Metric(SDK_EXTERNAL_STATE_QUERYLANGUAGE_SECONDS, time.toSeconds())

        fun queryStateSizeTotalInBytes(size: Int): Metric =
            Metric(SDK_QUERY_STATES_BYTE_TOTAL, size.toDouble())

        /**
         * The fraction is passed through as given, with no scaling or range check, so 0.42 stays
         * 0.42.
         */
        fun memoryUsedAsFraction(used: Double): Metric =
            Metric(SDK_HEAP_MEMORY_LIMIT_FRACTION_USED, used)

        fun memoryUsedInBytes(used: Long): Metric =
            Metric(SDK_HEAP_MEMORY_BYTES_USED, used.toDouble())

        /**
         * The value is always 1.0, so each call counts one initialisation. The connectivity label
         * is "online" when online is true and "offline" otherwise.
         */
        fun initialisation(online: Boolean): Metric =
            Metric(
                SDK_INITIALISATION_TOTAL,
                1.0,
                mapOf("connectivity" to if (online) "online" else "offline")
            )

        fun initialisationTime(time: Long): Metric =
            Metric(
                SDK_INITIALISATION_TASK_DURATION_SECONDS,
                time.toSeconds(),
                mapOf(SDK_VERSION_LABEL to SDK_VERSION)
            )

        /**
         * Unlike the other factories, the caller supplies the name and the labels stay empty, so
         * an unexpected name is recorded as given.
         */
        fun requestSizeInBytes(name: String, size: Int): Metric =
            Metric(
                name,
                size.toDouble(),
                mapOf()
            )

        /**
         * Labels each call with function.value and with "ui" or "background", depending on
         * isMainThread.
         */
        fun functionCallDuration(function: ApiFunction, time: Long, isMainThread: Boolean): Metric =
            Metric(
                SDK_FUNCTION_CALL_DURATION_SECONDS,
                time.toSeconds(),
                mapOf(
                    "function_name" to function.value,
                    "thread" to if (isMainThread) "ui" else "background"
                )
            )
    }
}
