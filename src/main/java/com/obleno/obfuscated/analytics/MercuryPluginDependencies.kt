/*
 * Builds the plugin's dependencies from a config and an Android context. Every property is lazy,
 * so each object is created on first access and reused after that. Reading eventScheduler also
 * creates the database and work manager, and reading mapper creates the network observer and
 * encoder.
 */
package com.obleno.obfuscated.analytics

import android.content.Context
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.plugin.config.ConfigMercuryAnalyticsPlugin
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import dependencies.MercuryDependencies
import events.EventEncoder
import app.ads.events.MercuryEventMapper
import app.ads.events.MercuryEventScheduler
import http.MercuryHttpClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import network.DeviceNetworkObserver

/**
 *  Default [MercuryDependencies]; every dependency is created lazily on first access.
 */
class MercuryPluginDependencies(
    config: ConfigMercuryAnalyticsPlugin,
    context: Context
) : MercuryDependencies {
    override val eventScheduler: MercuryEventScheduler by lazy {
        // Endpoint and batch size come from config, and workManager may be null here.
        MercuryEventScheduler(config.mercuryEndpoint, eventDatabase, workManager, config.eventBatchSize)
    }

    override val mapper: MercuryEventMapper by lazy {
        MercuryEventMapper(context, deviceNetworkObserver, encoder)
    }

    override val coroutineContext: CoroutineContext by lazy { Dispatchers.IO }

    override val http: MercuryHttpClient by lazy { MercuryHttpClient() }

    override val eventDatabase: MercuryEventDatabase by lazy { MercuryEventDatabase.getInstance(context) }

    /**
     *  Null when the work manager is not configured.
     */
    override val workManager: d4.c_2? by lazy {
        // If getInstance throws IllegalStateException, the error is logged and null is returned.
        // lazy caches that null, so later reads do not try again.
        try {
            d4.c_2.getInstance(context)
        } catch (e: IllegalStateException) {
            DefaultLogger.e(
                "MercuryPluginDependencies",
                "error using RemoteWorkManager. Please ensure your work manager configuration is setup correctly. ",
                e
            )
            null
        }
    }

    override val deviceNetworkObserver: DeviceNetworkObserver by lazy { DeviceNetworkObserver(context) }

    override val encoder: EventEncoder by lazy { EventEncoder() }
}
