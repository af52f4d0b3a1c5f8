/*
 * Stores Mercury events in the local database and queues a network-bound WorkManager job to sync
 * them. submitEventsToMercury inserts each batch and adds its size to a shared counter. Once the
 * counter reaches syncThreshold, scheduleEventSyncWorker resets the counter and enqueues the
 * unique sync work.
 */
package app.ads.events

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obleno.mercury.plugin.internal.db.MercuryEvent
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import com.obleno.mercury.plugin.internal.work.MercuryEventSyncWorker
import sink.EventSink
import java.util.concurrent.atomic.AtomicInteger

class MercuryEventScheduler(
    private val mercuryEndpoint: String,
    private val database: MercuryEventDatabase,
    private val workManager: WorkManager?,
    private val syncThreshold: Int
) {
    /**
     * Counts the events inserted since the last sync was scheduled; the atomic type lets
     * concurrent submitters add to it.
     */
    private val pendingEventCount = AtomicInteger(0)

    fun scheduleEventSyncWorker() {
        // Resetting before enqueueing starts the next threshold count from this point.
        pendingEventCount.set(0)
        val networkConstraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val input = Data.Builder()
            .putString("mercury_endpoint", mercuryEndpoint)
            .build()
        val request = OneTimeWorkRequest.Builder(MercuryEventSyncWorker::class.java)
            .addTag("mercury")
            .setInputData(input)
            .setConstraints(networkConstraint)
            .build()
        // With KEEP, a request is dropped while sync work under this name is still pending or
        // running.
        workManager?.beginUniqueWork(
            "obleno_mercury_sync",
            ExistingWorkPolicy.KEEP,
            request
        )?.enqueue()
    }

    fun submitEventsToMercury(events: Collection<MercuryEvent>) {
        // With no WorkManager, the events are not inserted.
        workManager ?: return
        EventSink.log { database.mercuryEventDao().insert(*events.toTypedArray()) }
        // Start a sync once enough events have piled up since the last one
        if (pendingEventCount.addAndGet(events.size) >= syncThreshold) {
            scheduleEventSyncWorker()
        }
    }

    companion object {
        const val TAG = "MercuryEventScheduler"
    }
}
