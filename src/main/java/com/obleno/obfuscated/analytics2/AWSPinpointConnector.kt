/*
 * Buffers analytics events that pass per-category level and exclusion rules, then hands each batch
 * to a background upload. onLog filters each event and appends it to eventList; the first event of
 * a batch arms a delayed flushTask on the main looper, and reaching maxEvents flushes at once.
 * enqueueCurrentWork cancels that timer, snapshots and clears the list, then on an IO coroutine
 * stores the serialized batch under a fresh UUID. It then enqueues an UploadAnalyticsWorker whose
 * input data carries that UUID, the pinpoint connector settings and the current session. Nothing
 * is buffered unless a work manager instance was obtained at construction.
 */
package com.obleno.obfuscated.analytics2

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import com.ad.core.AdSDK
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsConnector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.analytics.internal.UploadAnalyticsWorker
import com.obleno.core.analytics.internal.model.AWSPinpointTask
import com.obleno.core.zc.model.ZCAnalytics
import com.obleno.core.zc.model.ZCAnalyticsConnector
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import d4.c_2
import app.coroutines.CoroutineScope
import app.coroutines.launch
import app.coroutines.q0_2
import p3.b_2
import session.SessionManager
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal class AWSPinpointConnector(private val analytics: ZCAnalytics) : AnalyticsConnector {
    private val workConstraints = b_2.a_2()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    private val moshi = Moshi.Builder().build()
    private val handler = Handler(Looper.getMainLooper())
    private val flushTask = Runnable { enqueueCurrentWork() }
    /**
     * These are only defaults; init replaces maxEvents and minDelay with the pinpoint connector's
     * batchSize and minimumSendInterval, and falls back to 10 and 30.0 when that connector or its
     * value is missing.
     */
    internal var maxEvents = 10
    internal var minDelay = 30.0
    /**
     * A CopyOnWriteArrayList, so toList in enqueueCurrentWork copies a stable snapshot even while
     * onLog adds from another thread.
     */
    internal val eventList = CopyOnWriteArrayList<AnalyticsEvent>()
    internal var sessionManager = SessionManager()

    private var remoteWorkManager: c_2? = null
    init {
        maxEvents = (analytics.connectors["pinpoint"] as ZCAnalyticsConnector?)?.batchSize ?: 10
        minDelay = (analytics.connectors["pinpoint"] as ZCAnalyticsConnector?)?.minimumSendInterval ?: 30.0

        AdSDK.applicationContext?.let {
            remoteWorkManager = getRemoteWorkManager(it)
        }

        // This runs after remoteWorkManager is set, because onLog drops every event while it is
        // null; the session start event, then any stop event, go through the same filter and
        // buffer.
        onLog(sessionManager.startEvent)
        sessionManager.stopSessionEvent?.let {
            onLog(it)
        }
    }

    /**
     * Receives all events from [AnalyticsCollector] and applies given restrictions.
     * See: [ZCAnalytics] to customize.
     */
    override fun onLog(analyticsEvent: AnalyticsEvent) {
        DefaultLogger.d(TAG, "analyticsEvent = $analyticsEvent, eventList.size = ${eventList.size}")
        if (remoteWorkManager != null) {
            var shouldAppend = true

            // Allow always the session events to be sent.
            if (analyticsEvent.id != "_session.start" && analyticsEvent.id != "_session.stop") {
                // The last matching category with a non-null level decides minLevel, while
                // excludeIds gather from every matching category; for example, if categories A
                // (level set) and B (level null) both match, A's level stays and both exclusion
                // lists apply.
                var minLevel = analytics.defaultLevel
                val excludeIds: MutableList<String> = mutableListOf()
                for (elm in analytics.categories.entries) {
                    if (dp.q_2.K(elm.key, analyticsEvent.category, true)) {
                        minLevel = elm.value.level ?: minLevel
                        excludeIds.addAll(elm.value.excludeIds)
                    }
                }

                // The event is kept when minLevel.compare returns zero or more and no matching
                // category excludes its id.
                shouldAppend = minLevel.compare(analyticsEvent.level) >= 0 && !excludeIds.contains(analyticsEvent.id)
            }

            if (shouldAppend) {
                // Add the event to the list and start the timer or flush accordingly.
                eventList.add(analyticsEvent)
                // Size 1 means a new batch, so the timer starts; with maxEvents 10 the tenth add
                // flushes before the timer fires, but with maxEvents 1 the first branch wins and
                // the event waits for the timer.
                if (eventList.size == 1) {
                    handler.postDelayed(flushTask, minDelay.toMillisecondsTimestamp())
                } else if (eventList.size == maxEvents) {
                    enqueueCurrentWork()
                }
            }
        }
    }

    fun getRemoteWorkManager(context: Context): c_2? {
        var remoteWorkManager: c_2? = null
        try {
            // Null is returned when getInstance throws IllegalStateException, and since
            // remoteWorkManager is only set in init, onLog then discards every event for this
            // connector's lifetime.
            remoteWorkManager = c_2.getInstance(context)
        } catch (e: IllegalStateException) {
            DefaultLogger.e(TAG, "RemoteWorkManager is not initialized.")
        }

        return remoteWorkManager
    }

    /**
     * Serializes the batched [AnalyticsEvent]'s and saves the work json string to the database.
     * Then enqueues an [UploadAnalyticsWorker] for that work uuid.
     */
    fun enqueueCurrentWork() {
        // Cancelling first stops a pending timer from flushing the next batch early, and clearing
        // after the snapshot lets the next onLog see size 1 and arm a fresh timer; when the list
        // is empty (for example via onSend), a batch is still stored and enqueued.
        handler.removeCallbacks(flushTask)
        val tempEventList = eventList.toList()
        eventList.clear()

        // Serialize the events and save to database.
        CoroutineScope(q0_2.IO).launch {
            val workUuid = UUID.randomUUID().toString()

            val type = Types.newParameterizedType(MutableList::class.java, AnalyticsEvent::class.java)
            var eventListString: String? = null
            try {
                // If serialization throws, the task is inserted with null JSON and the work is
                // still enqueued.
                eventListString = moshi.adapter<List<AnalyticsEvent>>(type).toJson(tempEventList)
            } catch (e: Exception) { }
            // The row is inserted before the enqueue in the same coroutine, so it exists before
            // any work that refers to its uuid.
            OblenoCoreManager.oblenoCoreDatabase?.awsPinpointTaskDao()?.insert(
                    AWSPinpointTask(
                            uuid = workUuid,
                            jsonAWSPinpointEvents = eventListString
                    )
            )

            // Create the work data.
            val configs = analytics.connectors["pinpoint"] as ZCAnalyticsConnector?
            val workData = Data.Builder()
                    .putString("work_uuid", workUuid)
                    .putString("pinpoint_project_id", configs?.projectId)
                    .putString("pinpoint_access_key", configs?.accessKey)
                    .putString("pinpoint_secret_access_key", configs?.secretAccessKey)
                    .putString("pinpoint_region", configs?.region)
                    .putString("current_session_id", sessionManager.currentSession.id)
                    .putString("current_session_start_timestamp", sessionManager.currentSession.startTimestamp)
                    .build()

            // Start the work.
            remoteWorkManager?.enqueue(
                    OneTimeWorkRequest
                            .Builder(UploadAnalyticsWorker::class.java)
                            .setConstraints(workConstraints)
                            .setInputData(workData)
                            .build()
            )
        }
    }

    /**
     * Flushes whatever is buffered immediately, regardless of maxEvents or the pending timer.
     */
    override fun onSend() {
        enqueueCurrentWork()
    }

    companion object {
        const val TAG = "AWSPinpointConnector"
    }
}
