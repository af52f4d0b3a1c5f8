/*
 * Wraps a CYLALIX ad session and its ad and media event objects for one creative, passing player
 * callbacks on to them and reporting outcomes to the SDK analytics log. The constructor builds the
 * session and derives both event objects from it; if any of them is null, the calls that need it
 * do nothing. Player callbacks are launched on a main-thread coroutine scope and share the
 * isStarted, isFinished and impressionSent flags. startTracking() opens the session and replays
 * interactions queued before it. shutDown() finishes the session, after which interactions are
 * dropped, skips are ignored and impressions are logged as errors.
 */
package com.obleno.obfuscated.tracker

import com.ad.core.AdSDK
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cylalix.AdEvents
import cylalix.AdEventsFactory
import cylalix.AdSessionFactory
import cylalix.MediaEvents
import cylalix.MediaEventsFactory
import cylalix.CylalixTrackerData

internal abstract class CylalixTracker(
    cylalixAdSessionFactory: AdSessionFactory,
    cylalixAdEventsFactory: AdEventsFactory,
    cylalixMediaEventsFactory: MediaEventsFactory,
    verificationScriptResources: List<z5.f_2>,
    private val cylalixTrackerData: CylalixTrackerData,
    private val creativeType: com.obleno.obfuscated.u0.f_2,
    impressionType: com.obleno.obfuscated.u0.i_2
) {
    /**
     * Set by startTracking() and never reset here; together with isFinished it gives the states
     * not started, active and finished.
     */
    internal var isStarted = false
    internal var isFinished = false

    /**
     * If shutDown() runs before startTracking(), both checks are false, so the tracker acts as
     * finished and interactions are dropped rather than queued.
     */
    internal fun notStarted() = !isStarted && !isFinished
    internal val isSessionActive get() = isStarted && !isFinished

    /**
     * Guards onImpression() so impressionOccurred() is requested at most once per tracker.
     */
    private var impressionSent = false

    /**
     * May be null; every CYLALIX call below goes through a null-safe access, so a missing session
     * turns tracking into logging only.
     */
    internal val adSession: z5.b_2? =
        cylalixAdSessionFactory.createNative(verificationScriptResources, creativeType, impressionType)

    /**
     * Null when there is no session or the factory returns null; in either case an error event is
     * logged once, at construction.
     */
    internal val adEvents: AdEvents? = adSession?.let {
        cylalixAdEventsFactory.create(it)
    }.also {
        if (it == null) {
            logBadAdEvents()
        }
    }

    /**
     * Same rule as adEvents: a null session or a null factory result leaves this null and logs one
     * error event.
     */
    internal val mediaEvents: MediaEvents? = adSession?.let {
        cylalixMediaEventsFactory.create(it)
    }.also {
        if (it == null) {
            logBadMediaEvents()
        }
    }

    /**
     * Every player callback launches on this scope, so its work runs on the main thread rather
     * than the caller's; startTracking() and logSessionStartError() run directly on the calling
     * thread instead.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.Main + CoroutineName(TAG))

    /**
     * Holds interactions that arrive before startTracking(); since it is typed as Any, the replay
     * loop checks each entry's type.
     */
    internal val pendingStates = ArrayList<Any>()

    private val skipDelaySeconds = cylalixTrackerData.skipDelaySeconds

    /**
     * Runs synchronously rather than on coroutineScope, so the session starts before this call
     * returns.
     */
    internal fun startTracking() {
        DefaultLogger.i(TAG, "startTracking(): Calling CYLALIX adSession?.start()")
        // start an CYLALIX session
        adSession?.let {
            val eventName = "cylalix-adSession-start"
            val severity = AnalyticsCollector.Level.INFO
            AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, mapOf()))
            it.start()
        }

        // Must be set before the replay below; otherwise handleInteraction() would see
        // notStarted() and append to pendingStates while the list is being iterated, instead of
        // forwarding.
        isStarted = true

        // replay the interactions queued before the session was started
        pendingStates.forEach {
            // In debuggable builds an entry of any other type throws and stops the replay;
            // otherwise it is logged and skipped.
            when (it) {
                is com.obleno.obfuscated.v0.a_2 -> handleInteraction(it)
                else -> if (UtilsPhone.isDebuggable()) throw IllegalArgumentException("Unknown pending state: [$it]")
                else DefaultLogger.d(TAG, "Unknown pending state: [$it]")
            }
        }

        // Cleared only after the loop, so each entry is replayed once; if the loop throws, the
        // list keeps its entries.
        pendingStates.clear()
    }

    abstract fun onStartTracking(): Boolean

    private fun logBadAdEvents() {
        val eventName = "cylalix-bad-adEvents"
        val severity = AnalyticsCollector.Level.ERROR
        val extras = mutableMapOf<String, String>()
        AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, extras))
    }

    private fun logBadMediaEvents() {
        val eventName = "cylalix-bad-media-events"
        val severity = AnalyticsCollector.Level.ERROR
        val extras = mutableMapOf<String, String>()
        AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, extras))
    }

    //User interacts with the ad
    fun onUserInteraction(interactionType: com.obleno.obfuscated.v0.a_2) {
        // The interaction goes through handleInteraction(), so it is queued, forwarded or dropped
        // according to the session state when the coroutine runs, not when this method is called.
        coroutineScope.launch {
            handleInteraction(interactionType)
        }
    }

    fun onPause() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "onPause(): Calling CYLALIX mediaEvents.pause()")
            mediaEvents?.pause()
        }
    }

    fun onResume() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "onResume(): Calling CYLALIX mediaEvents.resume()")
            mediaEvents?.resume()
        }
    }

    fun onLoaded(duration: Double, isAudible: Boolean) {
        coroutineScope.launch {
            // A skip offset is reported only when the skip delay is strictly shorter than the
            // media: a delay of 5 with a duration of 30 gives skippable properties, while a delay
            // of 30 with a duration of 15, or equal values, gives non-skippable ones.
            val vastProperties =
                if (skipDelaySeconds < duration) {
                    b6.b_2.createVastPropertiesForSkippableMedia(
                        skipDelaySeconds,
                        isAudible,
                        com.obleno.obfuscated.v0.d_2.STANDALONE
                    )
                } else {
                    b6.b_2.createVastPropertiesForNonSkippableMedia(
                        isAudible,
                        com.obleno.obfuscated.v0.d_2.STANDALONE
                    )
                }
            DefaultLogger.i(TAG,
                     "onLoaded(): Calling CYLALIX adEvents.loaded() with vastProperties: ${vastProperties.toString()}")
            // The success event is logged only when adEvents exists; otherwise an error event
            // carrying the SDK error code is logged instead.
            adEvents?.apply {
                loaded(vastProperties)
                val eventName = "cylalix-adLoaded-ok"
                val severity = AnalyticsCollector.Level.INFO
                AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, mapOf()))
            } ?: run {
                val eventName = "cylalix-adLoaded-error"
                val severity = AnalyticsCollector.Level.ERROR
                val extras = mutableMapOf<String, String>()
                extras["error"] = SDKError.SDKErrorCode.MISSING_OMID_AD_EVENTS.rawValue.toString()
                AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, extras))
            }
        }

    }




    fun onImpression() {

        coroutineScope.launch {
            // One impression per session: later calls, or any call after shutDown(), log an error
            // event instead of reaching CYLALIX.
            if (!isFinished && !impressionSent) {
                DefaultLogger.i(TAG, "onImpression(): Calling CYLALIX adEvents.impressionOccurred()")
                adEvents?.impressionOccurred()
                // Set even when adEvents is null, so a missing event object still uses up the
                // single impression.
                impressionSent = true
                val eventName = "cylalix-impression-ok"
                val severity = AnalyticsCollector.Level.INFO

                AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, mutableMapOf()))
            } else {

                val eventName = "cylalix-impression-error"
                val severity = AnalyticsCollector.Level.ERROR
                val extras = mutableMapOf<String, String>()
                extras["error"] =
                    SDKError.SDKErrorCode.AD_SESSION_FINISHED_OR_IMPRESSION_ALREADY_SENT.rawValue.toString()
                AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, extras))
                DefaultLogger.d(
                TAG,
                "onImpression(): SESSION FINISHED or Impression event already sent (NOT calling CYLALIX impression event)"
            )
            }
        }

    }

    // Interactions are queued until the session starts and dropped once it is finished
    private fun handleInteraction(interactionType: com.obleno.obfuscated.v0.a_2) {
        if (notStarted()) {
            this.pendingStates.add(interactionType)
        } else if (isSessionActive) {
            mediaEvents?.adUserInteraction(interactionType)
        } else {
            // Reached whenever isFinished is true, whether or not the session was ever started.
            DefaultLogger.d(
                TAG,
                "Dropping InteractionType: $interactionType as the ad session is finished"
            )
        }
    }


    /**
     * Unlike onSkip(), this and the other playback callbacks forward to mediaEvents without
     * checking session state.
     */
    fun onStart(duration: Double, volume: Float) {
        coroutineScope.launch {
            DefaultLogger.i(
                TAG,
                "onStart(): Calling CYLALIX audioEvents.start(duration=[${duration}] sec, volume=[${volume}])"
            )
            // CYLALIX takes duration as Float, so the Double is narrowed here.
            mediaEvents?.start(duration.toFloat(), volume)
        }
    }

    fun onPlayerVolumeChange(newVolume: Float) {
        coroutineScope.launch {
            handleVolumeChange(newVolume)
        }
    }

    /**
     * Runs inside the coroutine launched by onPlayerVolumeChange(), on the main thread.
     */
    private fun handleVolumeChange(newVolume: Float) {
        DefaultLogger.i(
            TAG,
            "handleVolumeChange() Calling CYLALIX audioEvents.volumeChange(newVolume = [$newVolume])"
        )
        mediaEvents?.volumeChange(newVolume)
    }

    fun onFirstQuartile() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "onFirstQuartile(): Calling CYLALIX mediaEvents.firstQuartile()")
            mediaEvents?.firstQuartile()
        }
    }

    fun onMidpoint() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "onMidpoint(): Calling CYLALIX mediaEvents.midPoint()")
            mediaEvents?.midpoint()
        }
    }

    fun onThirdQuartile() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "onThirdQuartile(): Calling CYLALIX mediaEvents.thirdQuartile()")
            mediaEvents?.thirdQuartile()
        }
    }

    fun onComplete() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "onComplete(): Calling CYLALIX mediaEvents.complete()")
            mediaEvents?.complete()
        }
    }

    fun onSkip() {
        coroutineScope.launch {
            // Skips are forwarded only while the session is active, so a skip before
            // startTracking() or after shutDown() is dropped rather than queued.
            if (isSessionActive) {
                DefaultLogger.i(TAG, "onSkip(): Calling CYLALIX mediaEvents.skipped()")
                mediaEvents?.skipped()
            }
        }
    }

    fun onError(msg: String) {
        coroutineScope.launch {
            // Only a VIDEO creative maps to the VIDEO error type; every other creative type
            // reports GENERIC.
            val errorType = when (creativeType) {
                com.obleno.obfuscated.u0.f_2.VIDEO -> {
                    com.obleno.obfuscated.u0.g_2.VIDEO
                }
                else -> {
                    com.obleno.obfuscated.u0.g_2.GENERIC
                }
            }
            DefaultLogger.e(TAG, "onError(): Calling CYLALIX adSession?.error() : $msg")
            adSession?.error(errorType, msg)
        }
    }

    /**
     * Logs on the caller's thread with no coroutine; it records the missing-video-view error code
     * under its own event name.
     */
    fun logSessionStartError() {
        val eventName = "cylalix-adSession-start-error"
        val severity = AnalyticsCollector.Level.ERROR
        val extras = mutableMapOf<String, String>()
        extras["error"] =
            SDKError.SDKErrorCode.MISSING_VIDEO_VIEW_IN_OMID_AD_SESSION_ERROR.rawValue.toString()
        AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, extras))
    }

    /**
     * Open so subclasses can extend teardown; the work is launched on the scope, so isFinished
     * changes only when that coroutine runs.
     */
    open fun shutDown() {
        coroutineScope.launch {
            DefaultLogger.d(TAG, "shutdown(): Calling CYLALIX adSession.finish()")
            adSession?.let {
                val eventName = "cylalix-adSession-finish"
                val severity = AnalyticsCollector.Level.INFO
                AdSDK.analytics?.log(AnalyticsEvent(eventName, "CYLALIX", severity, mapOf()))
                it.finish()
            }
            // Set after finish() and even when there is no session, so later impressions,
            // interactions and skips are all turned away.
            isFinished = true
            mediaEvents?.reset()
        }
    }

    companion object {
        /**
         * Also used as the coroutine name of coroutineScope, so coroutines launched here carry
         * this tag.
         */
        const val TAG = "CylalixTracker"
    }
}
