/*
 * Turns the ad SDK's module events into tracking calls on a CylalixModel, covering playback state,
 * position, volume, skip and error events. The lifecycle first runs initialize, which builds and
 * wires the model. It then runs onInitializationFinish, which registers moduleConnector with
 * ModuleManager so that events start arriving; uninitialize undoes both. The connector keeps the
 * ad player seen when the first ad initializes, and on DidStartPlaying it passes the ad's
 * verifications and timing, plus that player's volume, to the model to start tracking. Every model
 * call goes through a nullable reference, so events that arrive while no model exists are only
 * logged.
 */
package com.obleno.cylalix.plugin

import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.ad.core.module.ModuleLifecycle
import com.ad.core.module.ModuleManager
import com.obleno.common.AdPlayer
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.cylalix.plugin.config.ConfigCylalixPlugin
import com.obleno.cylalix.plugin.internal.CylalixModelInterface
import cylalix.model.CylalixModel
import params.OmsdkTestParams

/**
 * Single process-wide plugin that forwards ad lifecycle events to one CylalixModel while
 * initialized.
 */
object CylalixPlugin: ModuleLifecycle<ConfigCylalixPlugin>, CylalixModelInterface.Listener {

    /**
     * Runs once, when the object is first accessed; reading the compile-time constant MODULE_ID is
     * inlined and does not trigger it.
     */
    init {
        DefaultLogger.d("CylalixPlugin", "CYLALIX Plugin init entered")
    }

    const val MODULE_ID = "cylalix"

    override val moduleId: String
        get() = MODULE_ID

    private var initialized = false

    /**
     * Set by initialize and cleared by uninitialize; it is null at any other time, which turns
     * each forwarded event into a no-op.
     */
    internal var cylalixModel: CylalixModel? = null

    override val configClass = ConfigCylalixPlugin::class

    /**
     * Both test-script flags start from Utils.enablCylalixTesting and are copied into
     * OmsdkTestParams each time tracking starts, so a change takes effect from the next ad that
     * starts playing.
     */
    internal var addValidationVerificationScript: Boolean = Utils.enablCylalixTesting

    /**
     * Enables the compliance certification script.
     */
    internal var addComplianceCertificationScript: Boolean = Utils.enablCylalixTesting

    internal val moduleConnector = object : ModuleConnector {

        // Captured on FirstAdWillInitialize and cleared on AllAdsCompleted; only its volume is
        // read, as the starting volume when tracking begins.
        var adPlayer: AdPlayer? = null

        // Factories are set up only if initialize has already created the model; otherwise this
        // call does nothing.
        override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
            DefaultLogger.d("CylalixPlugin", "AdBaseManager created - Setting up CYLALIX Factories")
            cylalixModel?.setupCylalixFactories()
        }

        override fun onEventReceived(event: ModuleEvent) {
            when (event.type) {
                AdEvent.Type.State.FirstAdWillInitialize -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.FirstAdWillInitialize --> Saving adPlayer instance")
                    adPlayer = event.adBaseManagerForModules.adPlayer
                    DefaultLogger.d("CylalixPlugin", "AdBaseManager created")
                }
                AdEvent.Type.Other.Prepare -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Other.Prepare")
                }
                AdEvent.Type.Other.AdAdded -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Other.AdAdded")
                }
                AdEvent.Type.Other.AdRemoved -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Other.AdRemoved")
                }
                AdEvent.Type.Other.VolumeChanged -> {
                    // A null extraAdData, or a stored value that is not a Float, falls back to
                    // 1.0f, the same full-volume default used when tracking starts.
                    val volume = event.extraAdData?.getValue(AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue)
                    DefaultLogger.d("CylalixPlugin", "Event.Other.VolumeChanged : $volume")
                    cylalixModel?.onPlayerVolumeChange(volume as? Float ?: 1.0f)
                }
                AdEvent.Type.State.Failed -> {
                    // A failed state both reports the error and ends tracking, unlike Other.Error
                    // below, which only reports it and leaves tracking running.
                    DefaultLogger.d("CylalixPlugin", "Event.State.PlaybackError - ${event.error?.message}")
                    cylalixModel?.onError(event.error?.message ?: "(null message)")
                    cylalixModel?.finishCylalixTracking()
                }
                AdEvent.Type.Other.Error -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Other.Error - ${event.error?.message}")
                    cylalixModel?.onError(event.error?.message ?: "(null message)")
                }
                AdEvent.Type.State.NotUsed -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.NotUsed")
                }
                AdEvent.Type.State.Initialized -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.Initialized - Ad Initialized")
                }
                AdEvent.Type.State.ReadyForPlay -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.ReadyForPlay - Ad ${event.ad?.id} - did finish loading")
                }
                AdEvent.Type.State.DidStartPlaying -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.DidStartPlaying - Ad ${event.ad?.id} - did start playing")
                    // This is the only place tracking is started, so an ad that reaches
                    // ReadyForPlay but never plays is never tracked.
                    setUpAndStartTracking(event)
                }
                AdEvent.Type.State.DidResumePlaying -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.DidResumePlaying: Ad ${event.ad?.id} - did resume playing")
                    cylalixModel?.onResume()
                }
                AdEvent.Type.State.DidPausePlaying -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.DidPausePlaying - Ad ${event.ad?.id} - did pause playing")
                    cylalixModel?.onPause()
                }
                AdEvent.Type.State.DidFinishPlaying -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.DidFinishPlaying - Ad ${event.ad?.id} - did finish playing")
                    // Tracking ends per ad here; the Failed branch is the only other place that
                    // ends it.
                    cylalixModel?.finishCylalixTracking()
                }
                AdEvent.Type.State.AllAdsCompleted -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.AllAdsCompleted - Ad - all ads did finish playing (trigger Cylalix ad session end)")
                    // Only the saved player is dropped here. A later ad's DidStartPlaying then
                    // reports volume 1.0f until a new FirstAdWillInitialize arrives.
                    adPlayer = null
                }
                AdEvent.Type.State.DidSkip -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.DidSkip - Ad DidSkip")
                    cylalixModel?.onSkip()
                }
                AdEvent.Type.State.AdUpdated -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.AdUpdated: - AdUpdated")
                }
                AdEvent.Type.Position.FirstQuartile -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Position.FirstQuartile: Ad ${event.ad?.id} - first quartile")
                    cylalixModel?.onFirstQuartile()
                }
                AdEvent.Type.Position.Midpoint -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Position.Midpoint: Ad ${event.ad?.id} - midpoint")
                    cylalixModel?.onMidpoint()
                }
                AdEvent.Type.Position.ThirdQuartile -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Position.ThirdQuartile: Ad ${event.ad?.id} - third quartile")
                    cylalixModel?.onThirdQuartile()
                }
                AdEvent.Type.Position.Complete -> {
                    DefaultLogger.d("CylalixPlugin", "Event.Position.Complete: Ad ${event.ad?.id} - complete")
                    cylalixModel?.onComplete()
                }
                AdEvent.Type.State.Unknown -> {
                    DefaultLogger.d("CylalixPlugin", "Event.State.Unknown")
                }
                else -> {}
            }
        }

        // An event without an ad returns before touching the model. Duration falls back to 24 * 60
        // * 60 = 86400.0 seconds when the ad has none, and volume falls back to 1.0f when no
        // player is saved.
        fun setUpAndStartTracking(event: ModuleEvent) {
            val ad = event.ad ?: return
            cylalixModel?.setupAndStartCylalixTracking(
                verifications = ad.allVastVerifications,
                adType = ad.apparentAdType(),
                id = ad.id,
                skipOffset = ad.skipOffset,
                duration = ad.duration ?: 24 * 60 * 60.toDouble(), // defaults to one day in seconds
                currentPlayerVolume = adPlayer?.volume ?: 1.0f,
                testParams = OmsdkTestParams(
                    addValidationVerificationScript = addValidationVerificationScript,
                    addComplianceCertificationScript = addComplianceCertificationScript
                ),
                videoViewId = event.adBaseManagerForModules.videoViewId
            )
        }
    }

    override fun initialize(config: ConfigCylalixPlugin, callback: (() -> Unit)?) {
        // Repeated calls do no harm: the callback still fires, but no second model is created.
        if (initialized) {
            callback?.invoke()
            return
        }
        initialized = true

        // The model is built and initialized, this plugin is then added as its listener, and only
        // after that does initializeListeners run; the callback fires once all four steps are
        // done.
        cylalixModel = CylalixModel(AdSDK.getApplicationContext())
        cylalixModel?.initialize()
        cylalixModel?.addListener(this)
        cylalixModel?.initializeListeners()

        callback?.invoke()
    }

    override fun uninitialize() {
        if (!initialized) {
            return
        }

        initialized = false

        // The connector is removed before cleanup, so no event reaches a model that is being torn
        // down. Nulling the model afterwards makes any later event a no-op.
        ModuleManager.remove(moduleConnector)

        cylalixModel?.removeListener(this)
        cylalixModel?.cleanup()
        cylalixModel = null
    }

    override fun onInitializationFinish() {
        // This is the only place the connector is registered, so no events are forwarded until the
        // lifecycle calls this after initialize.
        ModuleManager.add(moduleConnector)
    }

    /**
     * Any config that is not a ConfigCylalixPlugin is replaced by the default one instead of
     * failing.
     */
    override fun validatedConfiguration(config: Any) = config as? ConfigCylalixPlugin ?: defaultConfiguration()

    /**
     * Used as the fallback by validatedConfiguration for a config of any other type.
     */
    override fun defaultConfiguration() = ConfigCylalixPlugin()
}
