package ad.video.connector

import android.view.MotionEvent
import android.view.Surface
import com.ad.core.AdSDK
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.video.AdVideoPlayState
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.video.AdVideoState

/**
 * The model of one ad video view in the playback process: it registers with AdVideoConnector,
 * which hands it the ad break, the ad and the player's events, and passes these on to its view.
 */
class AdVideoModel(override val videoViewId: Int) : AdVideoModelInterface {

    override var listener: AdVideoModelInterface.Listener? = null

    /**
     * These JVM names are the ones AdVideoConnector and Java callers use; changing them breaks
     * those calls.
     */
    @get:JvmName("getAdBaseManagerForModules\$obleno_core_release")
    @set:JvmName("setAdBaseManagerForModules\$obleno_core_release")
    var adBaseManagerForModules: AdBaseManagerForModules? = null

    @get:JvmName("getAdDataForModules\$obleno_core_release")
    @set:JvmName("setAdDataForModules\$obleno_core_release")
    var adDataForModules: AdDataForModules? = null

    @get:JvmName("getVideoSurface\$obleno_core_release")
    var videoSurface: Surface? = null
        private set

    @get:JvmName("getVideoState\$obleno_core_release")
    var videoState: AdVideoState = AdVideoState.NORMAL
        private set

    override fun initializeModel() {
        // The model registers before the listener hears of initialisation, so the connector can
        // reach it as soon as the view reacts.
        AdVideoConnector.INSTANCE.`registerVideoModel$obleno_core_release`(videoViewId, this)
        listener?.onInitializationFinished(videoViewId)
        // The foreground state is given once here; later changes come through the connector.
        listener?.onAppStateChanged(videoViewId, AdSDK.hasAProcessInForeground())
    }

    override fun cleanupModel() {
        AdVideoConnector.INSTANCE.`unregisterVideoModel$obleno_core_release`(videoViewId)
        // Cleared after unregistering, so fireClickTrackingUrls does nothing for a model that was
        // cleaned up.
        adBaseManagerForModules = null
        adDataForModules = null
        listener?.onCleanupFinished(videoViewId)
    }

    override fun setSurface(surface: Surface) {
        // The old surface is detached before the swap and the new one attached after it, because
        // the connector reads videoSurface from this model.
        AdVideoConnector.INSTANCE.`detachSurface$obleno_core_release`(videoViewId)
        videoSurface = surface
        AdVideoConnector.INSTANCE.`attachSurface$obleno_core_release`(videoViewId, this)
    }

    override fun clearSurface() {
        // Detached before clearing, so the connector never holds a surface the model no longer
        // has.
        AdVideoConnector.INSTANCE.`detachSurface$obleno_core_release`(videoViewId)
        videoSurface = null
    }

    override fun setAdVideoState(videoState: AdVideoState) {
        this.videoState = videoState
        AdVideoConnector.INSTANCE.`didChangedVideoState$obleno_core_release`(videoViewId, videoState)
    }

    override fun fireClickTrackingUrls() {
        // Click trackers fire only while both the ad break and the ad are set.
        val manager = adBaseManagerForModules ?: return
        val ad = adDataForModules ?: return
        manager.impressionsAndTrackingsReporting.reportVideoClickUrls(manager, ad)
    }

    override fun notifyMotionEventUp(event: MotionEvent) {
        adBaseManagerForModules?.palNonceHandler?.sendTouch(event)
    }

    @JvmName("changeVideoClickThrough\$obleno_core_release")
    fun changeVideoClickThrough(videoClickThrough: String?) {
        listener?.onVideoClickThroughChanged(videoViewId, videoClickThrough)
    }

    @JvmName("onVideoPlayStateChanged\$obleno_core_release")
    fun onVideoPlayStateChanged(playState: AdVideoPlayState) {
        listener?.onVideoPlayStateChanged(videoViewId, playState)
    }

    @JvmName("onVideoSizeChanged\$obleno_core_release")
    fun onVideoSizeChanged(width: Int, height: Int) {
        listener?.onVideoSizeChanged(videoViewId, width, height)
    }

    @JvmName("onVideoStarted\$obleno_core_release")
    fun onVideoStarted() {
        listener?.onVideoStarted(videoViewId)
    }

    @JvmName("onVideoEnded\$obleno_core_release")
    fun onVideoEnded() {
        listener?.onVideoEnded(videoViewId)
    }

    @JvmName("onVideoBufferingStart\$obleno_core_release")
    fun onVideoBufferingStart() {
        listener?.onVideoBufferingStart(videoViewId)
    }

    @JvmName("onVideoBufferingEnd\$obleno_core_release")
    fun onVideoBufferingEnd() {
        listener?.onVideoBufferingEnd(videoViewId)
    }
}
