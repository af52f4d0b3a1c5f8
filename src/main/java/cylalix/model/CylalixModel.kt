/*
 * Connects ad playback to a measurement tracker. It keeps weak listener references, builds
 * separate audio and video tracker factories from the context, creates one tracker per ad and
 * forwards playback events to it. Calls are expected in this order: setupCylalixFactories, then
 * setupAndStartCylalixTracking, then the event callbacks, then finishCylalixTracking. Every
 * forwarding call does nothing while cylalixTracker is null. The isInitialized flag gates only
 * listener notification and cleanup; tracker setup never checks it.
 */
package cylalix.model

import android.content.Context
import com.ad.core.AdSDK
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.Verification
import com.ad.core.utils.common.extension.stackTraceString
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.obfuscated.tracker.h_2
import com.obleno.obfuscated.u0.f_2
import com.obleno.cylalix.plugin.OmidPartner
import com.obleno.cylalix.plugin.internal.CylalixModelInterface
import cylalix.tracking.AdEventsFactory
import cylalix.tracking.AdSessionFactory
import cylalix.tracking.MediaEventsFactory
import cylalix.tracking.CylalixContextProvider
import cylalix.tracking.CylalixTestParams
import cylalix.tracking.CylalixTrackerData
import cylalix.tracking.CylalixTrackerFactory
import cylalix.tracking.VerificationResourceGenerator
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CylalixModel(val context: Context?): CylalixModelInterface {
    private val logTag = "CylalixModel"
    /**
     * Listeners are held weakly so the model does not keep them alive, and entries whose listener
     * was collected are dropped by pruneListeners. The copy-on-write list lets the loops below
     * remove entries while they iterate over a snapshot.
     */
    internal var listenerList = CopyOnWriteArrayList<WeakReference<CylalixModelInterface.Listener>>()
    internal var isInitialized = false
    internal var cylalixAudioTrackerFactory: CylalixTrackerFactory? = null
    internal var cylalixVideoTrackerFactory: CylalixTrackerFactory? = null
    internal var cylalixTracker: h_2? = null


    override fun initialize() {
        // Repeated calls do nothing, and the flag stays true until cleanup.
        if (isInitialized) return

        isInitialized = true
    }

    fun initializeListeners() {
        // Listeners are told of initialization only after initialize has run; before that this
        // returns without notifying anyone.
        if (!isInitialized) return

        listenerList.forEach {
            it.get()?.onInitializationFinish()
        }
    }

    fun pruneListeners() {
        listenerList.forEach { listener ->
            if (listener.get() == null) listenerList.remove(listener)
        }
    }

    override fun addListener(listener: CylalixModelInterface.Listener) {
        pruneListeners()

        // Matching uses equality on the referent, so adding the same listener twice stores it
        // once.
        listenerList.any {
            it.get() == listener
        }.run {
            if (this)
                return

            listenerList.add(WeakReference(listener))
        }
    }

    override fun cleanup() {
        // Calling cleanup before initialize, or calling it twice, does nothing. After it runs,
        // listeners and factories are gone, and setupCylalixFactories must run again before
        // tracking can produce a tracker.
        if (!isInitialized) return
        isInitialized = false

        listenerList.clear()
        cylalixAudioTrackerFactory = null
        cylalixVideoTrackerFactory = null
        cylalixTracker = null
    }

    override fun removeListener(listener: CylalixModelInterface.Listener) {
        pruneListeners()

        // Every entry whose referent equals the listener is removed, not only the first one.
        listenerList.forEach { weakListener ->
            if (weakListener.get() == listener) {
                listenerList.remove(weakListener)
            }
        }
    }

    override fun setupCylalixFactories() {
        context?.let {
            // Both factories share one context provider and one ad session factory, and differ
            // only in the media type passed last.
            val cylalixContextProvider = CylalixContextProvider(it)
            val adSessionFactory = AdSessionFactory(
                OmidPartner.partner,
                cylalixContextProvider,
                it
            )
            cylalixAudioTrackerFactory = CylalixTrackerFactory(
                adSessionFactory,
                AdEventsFactory,
                MediaEventsFactory,
                f_2.AUDIO
            )
            cylalixVideoTrackerFactory = CylalixTrackerFactory(
                adSessionFactory,
                AdEventsFactory,
                MediaEventsFactory,
                f_2.VIDEO
            )
        }
    }

    override fun setupAndStartCylalixTracking(allVastVerifications: List<Verification>, adType: Ad.AdType, contentId: String?, duration: Double?, position: Double, volume: Float, cylalixTestParams: CylalixTestParams, extra: Int?) {
        DefaultLogger.i(logTag, "setupCylalixTracking(): Setting up Cylalix audio tracking on current thread")
        try {
            // Ad types other than AUDIO and VIDEO leave cylalixTracker as it was before this call.
            when (adType) {
                Ad.AdType.AUDIO -> {
                    // If setupCylalixFactories has not set the factory, or context was null, this
                    // yields null and all later tracker calls do nothing.
                    cylalixTracker = cylalixAudioTrackerFactory?.let {
                        val scriptResources = VerificationResourceGenerator.generateVerificationScriptResources(allVastVerifications)
                        val cylalixTrackerData = getCylalixAudioTrackerData(contentId, duration)
                        it.create(scriptResources, cylalixTrackerData, cylalixTestParams)
                    }
                }
                Ad.AdType.VIDEO -> {
                    cylalixTracker = cylalixVideoTrackerFactory?.let {
                        val scriptResources = VerificationResourceGenerator.generateVerificationScriptResources(allVastVerifications)
                        val cylalixTrackerData = getCylalixVideoTrackerData(contentId, duration, extra)
                        it.create(scriptResources, cylalixTrackerData, cylalixTestParams)
                    }
                }
                else -> {}
            }
            // The start sequence runs in a fixed order: start tracking, mark loaded at the given
            // position, record the impression, then start with the given volume.
            cylalixTracker?.onStartTracking()
            cylalixTracker?.onLoaded(position, true)
            cylalixTracker?.onImpression()
            cylalixTracker?.onStart(position, volume)
        } catch (e: Exception) {
            val errorMessage = e.stackTraceString()
            val params = LinkedHashMap<String, Any>()
            params["error"] = SDKError.SDKErrorCode.UNABLE_TO_CREATE_CYLALIX_TRACKER.rawValue.toString()
            // Only the first 200 characters of the stack trace are sent.
            params["errorMessage"] = errorMessage.take(200)
            AdSDK.analytics?.log(AnalyticsEvent(
                "cylalix-prepare-error", "CYLALIX", AnalyticsCollector.Level.ERROR,
                params))
        }
    }

    override fun finishCylalixTracking() {
        cylalixTracker?.shutDown()
        // Cleared so that later event calls do nothing until a new ad is set up.
        cylalixTracker = null
    }

    override fun onComplete() {
        cylalixTracker?.onComplete()
    }

    override fun onError(msg: String) {
        cylalixTracker?.onError(msg)
    }

    override fun onFirstQuartile() {
        cylalixTracker?.onFirstQuartile()
    }

    override fun onMidpoint() {
         cylalixTracker?.onMidpoint()
    }

    override fun onPause() {
        cylalixTracker?.onPause()
    }

    override fun onPlayerVolumeChange(volume: Float) {
        cylalixTracker?.onPlayerVolumeChange(volume)
    }

    override fun onResume() {
        cylalixTracker?.onResume()
    }

    override fun onSkip() {
        cylalixTracker?.onSkip()
    }

    override fun onThirdQuartile() {
        cylalixTracker?.onThirdQuartile()
    }

    fun getCylalixAudioTrackerData(contentId: String?, duration: Double?): CylalixTrackerData {
        // A missing duration becomes Float.MAX_VALUE. For example, a duration of 30.0 passes
        // 30.0f, while null passes the largest float.
        return CylalixTrackerData(contentId, duration?.toFloat() ?: Float.MAX_VALUE)
    }

    internal fun getCylalixVideoTrackerData(contentId: String?, duration: Double?, extra: Int?): CylalixTrackerData {
        // Same as the audio data, plus extra passed through unchanged, which may be null.
        return CylalixTrackerData(contentId, duration?.toFloat() ?: Float.MAX_VALUE, extra)
    }
}
