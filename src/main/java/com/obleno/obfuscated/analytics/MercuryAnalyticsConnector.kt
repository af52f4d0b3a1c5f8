/*
 * Takes analytics events and turns them, off the caller's thread, into lifecycle events. Each
 * lifecycle event becomes a database record with a fresh id, a fixed app id and a client-fields
 * payload shared by the whole batch. The batch is then handed to the event scheduler. Send
 * requests only ask that same scheduler to schedule its sync worker.
 */
package com.obleno.obfuscated.analytics

import com.obleno.common.analytics.AnalyticsConnector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.plugin.internal.db.MercuryEvent
import dependencies.MercuryDependencies
import dependencies.MercuryEventSync
import events.MercuryEventConverter
import app.ads.events.MercuryEventMapper
import app.ads.events.MercuryEventScheduler
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The scheduler, mapper and coroutine context default to values taken from dependencies. Because
 * the class is its own CoroutineScope, launch runs on that context.
 */
class MercuryAnalyticsConnector(
    dependencies: MercuryDependencies,
    private val eventScheduler: MercuryEventScheduler = dependencies.eventScheduler,
    private val mapper: MercuryEventMapper = dependencies.mapper,
    override val coroutineContext: CoroutineContext = dependencies.coroutineContext
) : AnalyticsConnector, CoroutineScope {
    override fun onLog(analyticsEvent: AnalyticsEvent) {
        // launch returns at once, so onLog never blocks the caller while mapping and submission
        // happen later.
        launch {
            mapEventAndSubmitToBatching(analyticsEvent)
        }
    }

    private fun mapEventAndSubmitToBatching(analyticsEvent: AnalyticsEvent) {
        try {
            // If no lifecycle events come back, nothing is built or submitted.
            mapper.generateLifecycleEvents(analyticsEvent).also { events ->
                if (events.isNotEmpty()) {
                    // Client fields are computed once per analytics event, and the same bytes are
                    // attached to every record.
                    val clientFields = mapper.getClientFields(analyticsEvent, events.toList())

                    events
                        .map { MercuryEventConverter.toMercuryEvent(it) }
                        .map {
                            // Three lifecycle events, for example, give three records with
                            // different uuids and app-event bytes but identical eventPayload.
                            MercuryEvent(
                                uuid = UUID.randomUUID().toString(),
                                appId = "sxmp_pax_beta1_media_ad_lifecycle",
                                mercuryAppEvent = it.toByteArray(),
                                eventPayload = clientFields.toByteArray()
                            )
                        }
                        .also {
                            // The whole list goes to the scheduler in one call.
                            eventScheduler.submitEventsToMercury(it)
                        }

                }
            }
        } catch (e: Exception) {
            // Any Exception from mapping, conversion or submission is logged here and the event is
            // dropped, with no retry.
            DefaultLogger.e(TAG, "error while mapping analytics event", e)
        }
    }

    override fun onSend() {
        // with makes MercuryEventSync an implicit receiver, while the call itself is made
        // explicitly on this connector's scheduler.
        with(MercuryEventSync) {
            this@MercuryAnalyticsConnector.eventScheduler.scheduleEventSyncWorker()
        }
    }

    companion object {
        const val TAG = "MercuryAnalyticsConnect"
    }
}
