package app.webview

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.companion.AdCompanionOptions
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent

/**
 * The module that hands the companion of the playing ad to the companion views: when an ad starts
 * its companion becomes current, and every registered companion model is told to look.
 */
object CompanionManagerAccess : ModuleConnector {

    @get:JvmName("getCompanionManager\$obleno_core_release")
    internal val companionManager = CompanionManager()

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
        companionManager.adBaseManagerForModules = adBaseManagerForModules
    }

    override fun onEventReceived(event: ModuleEvent) {
        companionManager.onEvent(event)
    }

    fun cleanup() {
        companionManager.cleanup()
    }
}

/** Which companion is current, and the companion models that show it. */
internal class CompanionManager {

    /**
     * Every access goes through synchronized(models). notifyModels works on a copy, so models can
     * register or unregister while others are being notified.
     */
    private val models = mutableListOf<AdCompanionModelInterface>()
    private val mainHandler = Handler(Looper.getMainLooper())

    var options = AdCompanionOptions()
        private set

    @get:JvmName("getAdBaseManagerForModules\$obleno_core_release")
    var adBaseManagerForModules: AdBaseManagerForModules? = null

    @get:JvmName("getCurrentAd\$obleno_core_release")
    var currentAd: AdDataImpl? = null
        private set

    @get:JvmName("getHasSentCreateViewEvent\$obleno_core_release")
    var hasSentCreateViewEvent = false
        private set

    fun setOptions(adCompanionOptions: AdCompanionOptions) {
        options = adCompanionOptions
    }

    @JvmName("createEventHasBeenSent\$obleno_core_release")
    fun createEventHasBeenSent() {
        hasSentCreateViewEvent = true
    }

    @JvmName("registerCompanionModel\$obleno_core_release")
    fun registerCompanionModel(model: AdCompanionModelInterface) {
        // A model already in the list is not added twice, so it is told once per change.
        synchronized(models) { if (model !in models) models.add(model) }
    }

    @JvmName("unregisterCompanionModel\$obleno_core_release")
    fun unregisterCompanionModel(model: AdCompanionModelInterface) {
        synchronized(models) { models.remove(model) }
    }

    fun onEvent(event: ModuleEvent) {
        when (event.type) {
            // A repeated event for the same ad object changes nothing. The models are told, and
            // the create-view flag reset, only once per ad.
            AdEvent.Type.State.DidStartPlaying, AdEvent.Type.State.AdUpdated -> {
                val ad = event.ad as? AdDataImpl
                if (ad != null && ad !== currentAd) {
                    // The ad break of the newest ad replaces the one set by
                    // onReceivedAdBaseManagerForModules.
                    adBaseManagerForModules = event.adBaseManagerForModules
                    currentAd = ad
                    // A new companion needs its own create-view event.
                    hasSentCreateViewEvent = false
                    notifyModels()
                }
            }
            AdEvent.Type.State.AllAdsCompleted -> {
                // the last companion stays for the extra exposure time, then the views clear
                mainHandler.postDelayed({
                    currentAd = null
                    notifyModels()
                }, (options.extraExposureTime * 1000).toLong())
            }
            else -> {}
        }
    }

    private fun notifyModels() {
        // The copy is taken under the lock, and the models are called on the main thread outside
        // it.
        val toNotify = synchronized(models) { models.toList() }
        mainHandler.post { toNotify.forEach { it.checkForNewData() } }
    }

    fun cleanup() {
        // Drops the pending clear after AllAdsCompleted and any pending notification, so neither
        // runs after cleanup.
        mainHandler.removeCallbacksAndMessages(null)
        synchronized(models) { models.clear() }
        currentAd = null
        adBaseManagerForModules = null
        hasSentCreateViewEvent = false
    }
}
