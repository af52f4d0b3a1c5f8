/*
 * Ties one detector and a keyed map of actions for a single ad together, acting as the listener
 * for both and turning their callbacks into ad-manager calls, tracking-URL pings, local
 * notifications and analytics events. Construction registers the controller weakly on the detector
 * and on every action and gives it its own NotificationLogic; didFinish removes those
 * registrations again. A detection picks an action by key and either starts it or queues it in
 * InteractivityManager.backgroundActionsList. Actions report back through actionInternalEvent,
 * which may skip or add ads before telling the weakly held Listener. The adSkipped flag makes the
 * variable-listening auto-skip happen at most once per controller.
 */
package app.interactive

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.common.extension.appendQueryParams
import com.ad.core.utils.phone.NotificationLogic
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.interactivead.InteractivityEvent
import com.obleno.interactivead.InteractivityManager
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.detection.Detector
import com.obleno.interactivead.internal.model.Params
import com.obleno.interactivead.internal.model.PlayMediaFileParams
import com.obleno.interactivead.internal.model.SpeechParams
import ad.interactive.InteractiveExtensionAd
import app.ad.actions.PlayMediaFileAction
import app.ad.actions.SkipAction
import analytics.AnalyticsUtils.defaultAnalyticsParams
import java.lang.ref.WeakReference

/**
 * As a data class, equals and hashCode use only the four constructor properties, so the mutable
 * fields declared in the body never affect equality.
 */
data class InteractiveAdController(
    val adBaseManagerForModules: AdBaseManagerForModules,
    val adData: AdDataForModules,
    val detector: Detector,
    val actions: Map<Int, Action>
) : Detector.DetectorListener, Action.ActionListener {
    /**
     * Only skipAdIfVariableListening sets this, so the delayed post from didDetect and any later
     * didFail or didNotDetect call skip the ad at most once; the SKIP_AD branch of
     * actionInternalEvent neither reads nor sets it.
     */
    private var adSkipped = false // keep track of whether the skip action has been fired
    /**
     * Held weakly, so the controller does not keep its listener alive; every call site uses
     * get()?, so events are dropped without error once the listener is collected or never set.
     */
    internal var listener: WeakReference<Listener>? = null
    internal var advertisingID: String? = null
    internal var isLimitAdTrackingEnabled: Boolean = true

    /**
     * Created in init, initialized when the ad manager reports Initialized, and cleaned up both on
     * Completed and in didFinish.
     */
    private val notificationLogic: NotificationLogic

    companion object {
        /**
         * Shared by every controller in the process: each construction reads the current value and
         * then increments it.
         */
        var notificationChannelIdCounter = 0
    }

    /* Interface used to report interactivity events */
    interface Listener {
        /**
         * The controller forwards the answer from its own shouldOverrideCouponPresenting, which
         * yields false when no listener is reachable.
         */
        fun shouldOverrideCouponPresenting(interactive: InteractiveAdController, url: Uri): Boolean
        fun didReceiveInteractivityEvent(
            interactive: InteractiveAdController,
            event: InteractivityEvent
        )

        fun didFinish(interactive: InteractiveAdController)
    }

    init {
        // The detector and actions hold only weak references back, so registering here does not
        // make them keep the controller alive.
        detector.listener = WeakReference(this)
        for (action in actions.values) {
            action.listener = WeakReference(this)
        }
        // Channel id and the numeric second argument both come from the shared counter; for
        // example, the third controller created (counter 2) gets channel "2" and 20000, and the
        // next gets "3" and 30000.
        notificationLogic =
            NotificationLogic(notificationChannelIdCounter.toString(), notificationChannelIdCounter * 10000)
        // Incremented after use so the next controller receives the next channel id.
        notificationChannelIdCounter++
    }

    /**
     * Uses the event's rawValue as the key into both the optional notifications map and the
     * optional trackingEvents map. A missing map or key skips that step, but the analytics log at
     * the end always runs.
     */
    override fun actionTrackEvent(
        action: Action,
        interactiveTrackingKey: com.obleno.obfuscated.event.ActionEventType,
        offsetInMilliseconds: Map<String, String>?
    ) {
        val interactiveNotif = action.actionTypeData.notifications?.get(interactiveTrackingKey.rawValue)
        if (interactiveNotif != null) {
            notificationLogic.showNotification(
                interactiveNotif.title, interactiveNotif.text, interactiveNotif.bigIconURL, true, null
            )
        }
        action.actionTypeData.trackingEvents?.get(interactiveTrackingKey.rawValue)?.let { trackingEvents ->
            val queryString = buildQueryString(offsetInMilliseconds)
            fireTrackingEvents(trackingEvents, queryString)
        }
        logActionTrackEvent(action, interactiveTrackingKey)
    }

    /**
     * Same flow as actionTrackEvent, except that the detector's trackingEvents map is indexed
     * directly while its notifications map is optional.
     */
    override fun detectionTrackingEvents(
        detector: Detector,
        trackingKey: com.obleno.obfuscated.event.ActionEventType,
        offsetInMilliseconds: Map<String, String>?
    ) {
        detector.methodTypeData.notifications?.get(trackingKey.rawValue)?.let {
            notificationLogic.showNotification(
                it.title, it.text, it.bigIconURL, true, null
            )
        }
        detector.methodTypeData.trackingEvents[trackingKey.rawValue]?.let { trackingEvents ->
            val queryString = buildQueryString(offsetInMilliseconds)
            fireTrackingEvents(trackingEvents, queryString)
        }
        logDetectionTrackingEventsFired(trackingKey)
    }

    /**
     * Returns null for a null action or a missing id, and callers then leave the "action"
     * analytics key out.
     */
    private fun actionId(action: Action?) = (action)?.actionTypeData?.id?.value
    private fun detectorId(detector: Detector) = detector.methodTypeData.id.value

    /**
     * Builds "&k=v" pairs and drops the leading "&"; for example, {"offset":"1500","t":"a"}
     * becomes "&offset=1500&t=a" and then "offset=1500&t=a". A null or empty map gives "".
     */
    private fun buildQueryString(data: Map<String, String>?) = StringBuilder().let { mb ->
        if (data != null) {
            for (key in data.keys) {
                mb.append("&").append(key).append("=").append(data[key])
            }
            if (mb.isNotEmpty()) {
                mb.substring(1)
            } else {
                ""
            }
        } else {
            ""
        }
    }.toString()

    /**
     * The same query string is appended to every URL in the list, and each URL is then dispatched
     * separately with macro expansion against the ad manager.
     */
    private fun fireTrackingEvents(trackingEvents: List<String>, queryString: String) {
        trackingEvents.forEach { trackingEvent ->
            val notificationUrl = appendQueryParams(trackingEvent, queryString)
            UrlEventDispatcher.fireWithMacroExpansion(
                notificationUrl, adBaseManagerForModules, null, null
            )
        }
    }

    // skip ad only if detector variable listening type
    private fun isVariableListening(): Boolean {
        // Returns true only when the detector is the speech detector type and its params are
        // SpeechParams with variableListening set to true; null params or any other params type
        // give false.
        val varParams: Params? = detector.methodTypeData.params
        val speechParams: SpeechParams? = (varParams as? SpeechParams)
        return (detector is com.obleno.obfuscated.speech.SpeechDetector) && speechParams?.variableListening == true
    }

    /**
     * Finishing an action only produces an analytics event; it does not end the detector.
     */
    override fun actionDidFinish(action: Action) {
        logActionDidFinish(action)
    }

    override fun actionInternalEvent(action: Action, event: InteractivityEvent) {
        // SHOW_COUPON is only forwarded. SKIP_AD asks the ad manager to skip first and then
        // forwards. ADD_AD needs PlayMediaFileParams. Any other event is ignored.
        when (event) {
            InteractivityEvent.SHOW_COUPON -> {
                this.listener?.get()?.didReceiveInteractivityEvent(this, event) ?: return
            }

            InteractivityEvent.SKIP_AD -> {
                // Reads the listener reference before skipAd, so the listener that is notified is
                // the one set before skipping, even if the field changes during that call.
                val listener = this.listener
                adBaseManagerForModules.skipAd()
                listener?.get()?.didReceiveInteractivityEvent(this, event) ?: return
            }

            InteractivityEvent.ADD_AD -> {
                // An action whose params are not PlayMediaFileParams returns here, so no ad is
                // added and no listener is notified.
                val params = action.actionTypeData.params as? PlayMediaFileParams ?: return
                adBaseManagerForModules.addAd(InteractiveExtensionAd(params))
                this.listener?.get()?.didReceiveInteractivityEvent(this, event) ?: return
            }

            else -> Unit
        }
    }

    internal fun adBaseManagerStateChanged(newState: AdEvent.Type.State) {
        // Initialized first prepares notifications and then forwards the state. Completed forwards
        // and then cleans up. The listed states are only forwarded. Detectors that are not
        // DetectorBase receive nothing.
        val detectorBase: com.obleno.obfuscated.detection.DetectorBase? = if (newState == AdEvent.Type.State.Initialized) {
            notificationLogic.initializeLogic(false)
            (this.detector as? com.obleno.obfuscated.detection.DetectorBase)
        } else if (newState == AdEvent.Type.State.Completed) {
            val detectorBase = (this.detector as? com.obleno.obfuscated.detection.DetectorBase)
            detectorBase?.adBaseManagerStateChanged(newState)
            notificationLogic.cleanupLogic()
            // Returning here stops the shared forward call below from passing Completed to the
            // detector a second time.
            return
        } else if (newState in listOf(
                AdEvent.Type.State.Unknown,
                AdEvent.Type.State.PreparingForPlay,
                AdEvent.Type.State.ReadyForPlay,
                AdEvent.Type.State.WillStartBuffering,
                AdEvent.Type.State.DidFinishBuffering,
                AdEvent.Type.State.DidStartPlaying,
                AdEvent.Type.State.DidResumePlaying,
                AdEvent.Type.State.DidPausePlaying,
                AdEvent.Type.State.DidFinishPlaying,
                AdEvent.Type.State.AdUpdated,
                AdEvent.Type.State.DidSkip,
                AdEvent.Type.State.NotUsed,
            )
        ) {
            (this.detector as? com.obleno.obfuscated.detection.DetectorBase)
        } else {
            // Any state not named above is ignored and never reaches the detector.
            return
        }
        detectorBase?.adBaseManagerStateChanged(newState)
    }

    internal fun skipAdIfVariableListening() {
        if (isVariableListening() && !adSkipped) {
            // Set before skipAd runs, so a re-entrant call made during the skip finds the flag
            // already true and does nothing.
            adSkipped = true
            val listener = this.listener
            adBaseManagerForModules.skipAd()
            listener?.get()?.didReceiveInteractivityEvent(this, InteractivityEvent.SKIP_AD)
        }
    }

    /**
     * Only a DetectorBase is finished and cleaned up. This does not clear the listeners, which is
     * done in didFinish.
     */
    fun cleanup() {
        (detector as? com.obleno.obfuscated.detection.DetectorBase)?.apply {
            finish()
            cleanUp()
        }
    }

    override fun didDetect(detector: Detector, actionKey: Int) {
        // API level 29 is Android 10. In this branch, with no process in the foreground,
        // PlayMediaFileAction starts right away, SkipAction starts only without variable
        // listening, and any other action is queued.
        if (!AdSDK.hasAProcessInForeground() && Utils.getAndroidSdkVersion() >= 29) {
            // allow PlayFileAction to launch on Android >= 10
            if (actions[actionKey] is PlayMediaFileAction) {
                actions[actionKey]?.start()
            } else if (actions[actionKey] is SkipAction) {
                if (!isVariableListening()) {
                    actions[actionKey]?.start()
                }
            } else if (actions[actionKey] != null) {
                // Queued rather than started, so another part of the program must run it; a key
                // with no action adds nothing.
                InteractivityManager.backgroundActionsList.add(actions[actionKey])
            }
        } else if (actions[actionKey] is SkipAction) {
            val interactiveAdController = this
            if (!interactiveAdController.isVariableListening()) {
                actions[actionKey]?.start()
            }
        } else {
            // A key that is not in the map gives null, so nothing starts and only the analytics
            // event below records the detection.
            actions[actionKey]?.start()
        }

        // if variableListening then skip the ad after a short delay
        Handler(Looper.getMainLooper()).postDelayed(
            {
                val interactiveAdController = this
                interactiveAdController.skipAdIfVariableListening()
            },
            1000L
        )

        logDidDetect(actionKey)
    }

    /**
     * A failed detection is logged and then, under variable listening, still skips the ad straight
     * away.
     */
    override fun didFail(detector: Detector, error: Error) {
        logDidFail(error)

        val interactiveAdController = this
        interactiveAdController.skipAdIfVariableListening()
    }

    override fun didFinish(detector: Detector) {
        // Listeners are removed before notifying, so the detector and actions stop calling back
        // into this controller from here on.
        detector.listener = null
        for (action in actions.values) {
            action.listener = null
        }
        notificationLogic.cleanupLogic()
        // The controller's own listener hears about the end only after notifications have been
        // cleaned up.
        this.listener?.get()?.didFinish(this)

        logDidFinish()
    }

    /**
     * With no detection, the same one-time auto-skip rule applies, with no delay.
     */
    override fun didNotDetect(detector: Detector) {
        val interactiveAdController = this
        interactiveAdController.skipAdIfVariableListening()

        logDidNotDetect()
    }

    /**
     * Pause, resume, start and stop change no state here and only produce analytics events.
     */
    override fun didPause(detector: Detector) {
        logDidPause()
    }

    override fun didResume(detector: Detector) {
        logDidResume()
    }

    override fun didStart(detector: Detector) {
        logDidStart()
    }

    override fun didStop(detector: Detector) {
        logDidStop()
    }

    override fun shouldOverrideCouponPresenting(couponUri: Uri): Boolean {
        // Gives false when no listener is set or it has been collected.
        return this.listener?.get()?.shouldOverrideCouponPresenting(this, couponUri) ?: false
    }

    /* Analytics */
    internal fun logActionDidFinish(action: Action) {
        // Every log method follows this pattern: default params for this ad, added ids, then an
        // AnalyticsEvent tagged "IADS" with optional custom data from the analytics lifecycle.
        // Nothing is sent when AdSDK.analytics is null.
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        actionId(action)?.also {
            params["action"] = it
        }

        val event = AnalyticsEvent(
            "interactive-manager-detector-action-finished",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            adBaseManagerForModules.analyticsLifecycle?.customData?.params?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logActionTrackEvent(action: Action, interactivityEvent: com.obleno.obfuscated.event.ActionEventType) {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        actionId(action)?.also { actionId ->
            params["action"] = actionId
        }
        // The rawValue is the same key used to look up notifications and tracking URLs in
        // actionTrackEvent.
        params["event"] = interactivityEvent.rawValue
        val event = AnalyticsEvent(
            "interactive-manager-detector-action-event-fire",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            adBaseManagerForModules.analyticsLifecycle?.customData?.params?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logDetectionTrackingEventsFired(trackingKey: com.obleno.obfuscated.event.ActionEventType) {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        // Reads the controller's own detector property, since this method takes no detector
        // argument.
        params["detector"] = detectorId(detector)
        params["event"] = trackingKey.rawValue
        val event = AnalyticsEvent(
            "interactive-manager-detector-event-fire",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logDidDetect(actionKey: Int) {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        params["detector"] = detectorId(detector)
        // Looks up the action by the detected key, so an unmapped key logs the detector without an
        // "action" entry.
        actionId(actions[actionKey])?.also {
            params["action"] = it
        }

        val event = AnalyticsEvent(
            "interactive-manager-detector-detected",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
        // Also writes a debug line for detection, alongside didNotDetect, didStart and didStop.
        DefaultLogger.d("Interactive", "$detector - didDetect")
    }

    internal fun logDidFail(error: Error) {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        params["detector"] = detectorId(detector)
        // The error code is the same constant for every failure; only errorMessage depends on the
        // Error passed in.
        params["error"] = SDKError.SDKErrorCode.DETECTION_FAILED_ERROR.rawValue.toString()
        // errorMessage is added only when the message and the result of u1(200) are both non-null.
        error.localizedMessage?.u1(200)?.also {
            params["errorMessage"] = it
        }

        // This is the only event here logged at ERROR level; all the others use INFO.
        val event = AnalyticsEvent(
            "interactive-manager-detector-error",
            "IADS",
            AnalyticsCollector.Level.ERROR,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logDidFinish() {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        // Records only the detector id, because didFinish has no action or event to report.
        params["detector"] = detectorId(detector)

        val event = AnalyticsEvent(
            "interactive-manager-detector-finished",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logDidNotDetect() {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        // Logged after the auto-skip attempt in didNotDetect, so the event follows any skip
        // request.
        params["detector"] = detectorId(detector)

        val event = AnalyticsEvent(
            "interactive-manager-detector-not-detected",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
        DefaultLogger.d("Interactive", "$detector - didNotDetect")
    }

    internal fun logDidPause() {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        // Pause and resume events carry only the default params and the detector id.
        params["detector"] = detectorId(detector)

        val event = AnalyticsEvent(
            "interactive-manager-detector-paused",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logDidResume() {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        params["detector"] = detectorId(detector)

        val event = AnalyticsEvent(
            "interactive-manager-detector-resumed",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logDidStart() {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        // Logged for every start, whatever state the controller's flags are in.
        params["detector"] = detectorId(detector)

        val event = AnalyticsEvent(
            "interactive-manager-detector-started",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
        DefaultLogger.d("Interactive", "$detector - didStart")
    }

    internal fun logDidStop() {
        val params = mutableMapOf<String, Any>()
        params.putAll(
            defaultAnalyticsParams(
                adBaseManagerForModules, adData, null,
            ),
        )
        // Stop events carry only the default params and the detector id, like the other detector
        // lifecycle events.
        params["detector"] = detectorId(detector)

        val event = AnalyticsEvent(
            "interactive-manager-detector-stopped",
            "IADS",
            AnalyticsCollector.Level.INFO,
            params,
            (adBaseManagerForModules.analyticsLifecycle)
                ?.customData
                ?.params
                ?.let { c_2.Q(it) }
        )
        AdSDK.analytics?.log(event)
        DefaultLogger.d("Interactive", "$detector - didStop")
    }

    /**
     * Replaces the data-class default, showing the name "Interactive" and only the four
     * constructor properties.
     */
    override fun toString(): String =
        "Interactive(adBaseManagerForModules=$adBaseManagerForModules, adData=$adData, detector=$detector, actions=$actions)"
}
