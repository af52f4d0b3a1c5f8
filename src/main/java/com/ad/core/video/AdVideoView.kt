/*
 * Hosts an ad video inside a FrameLayout: construction reads the layout attributes, creates an
 * AdVideoModel for the view id and registers with AdVideoUIManager. When the model reports that
 * initialization has finished, the view adds an AspectRatioFrameLayout holding a SurfaceView or
 * TextureView, and their surface callbacks hand the Surface to the model through setSurface and
 * clearSurface. Model callbacks update the click-through URL, play state and aspect ratio, then go
 * to weakly held listeners. A touch-up starts click-through handling. `state` reads MINIMIZED
 * while the app is in the background, and changes to the effective state go to both the manager
 * and the model.
 */
package com.ad.core.video

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.widget.FrameLayout

import androidx.annotation.Keep

import ad.video.connector.AdVideoModel

import com.ad.core.AdSDK
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.video.AdVideoState
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A view class for displaying video, which can support other UI elements on top.
 *
 * Also see attributes <code>video_view_id: Int</code>, <code>video_resize_mode: enum</code> and <code>video_surface_type: enum</code>
 */

class AdVideoView @JvmOverloads @Throws(Exception::class) constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr), AdVideoModelInterface.Listener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    /**
     * Listener handling UI related events regarding to the video â€” clickthrough, buffering, start and end.
     */
    @Keep
    interface Listener {
        /**
         * Fired when the current video's click through url has changed.
         *
         * @param adVideoView the event source
         * @param clickThroughUrl click through url
         */
        fun onVideoClickThroughChanged(adVideoView: AdVideoView, clickThroughUrl: String?);

        /**
         * Fired when the video starts to collect data for playback.
         *
         * @param adVideoView the event source
         */
        fun onVideoBufferingStart(adVideoView: AdVideoView);

        /**
         * Fired when buffering of the video has ended.
         *
         * @param adVideoView the event source
         */
        fun onVideoBufferingEnd(adVideoView: AdVideoView);

        /**
         * Fired when the video has started to play.
         *
         * @param adVideoView the event source
         */
        fun onVideoStarted(adVideoView: AdVideoView);

        /**
         * Fired when the video has played to end.
         *
         * @param adVideoView the event source
         */
        fun onVideoEnded(adVideoView: AdVideoView);

        /**
         * Called before leaving the app in response to an user click through.
         *
         * @param adVideoView the event source
         */
        fun willLeaveApplication(adVideoView: AdVideoView);

        /**
         * Queried when an user click through is about to happen; return `true` to override.
         *
         * @param adVideoView the event source
         */
        fun shouldOverrideVideoClickThrough(adVideoView: AdVideoView): Boolean;
    }

    /**
     * Listener handling UI related events regarding play state of the video.
     */
    @Keep
    interface PlayStateListener {
        /**
         * Fired when the video's play state has changed.
         *
         * @param adVideoView the event source
         * @param playState play state
         */
        fun onVideoPlayStateChanged(adVideoView: AdVideoView, playState: AdVideoPlayState);
    }

    /**
     * Shared by every AdVideoView in the process and only ever decremented, so each new view gets
     * a lower default id.
     */
    companion object {
        private var idCounter = 0
    }

    /**
     * Created in onInitializationFinished and removed and nulled in onCleanupFinished; null means
     * no surface is hosted, which clearContent checks before rebuilding.
     */
    internal var aspectRatioFrameLayout: AspectRatioFrameLayout? = null
    /**
     * The Surface currently given to the model; for a TextureView it is created and released here,
     * while for a SurfaceView it belongs to the holder and only the reference is dropped.
     */
    private var surface: Surface? = null

    /**
     * At most one of surfaceView and textureView is set, chosen by videoSurfaceType and, for
     * AUTO_SELECT, by hardware acceleration.
     */
    var surfaceView: SurfaceView? = null

    var textureView: TextureView? = null

    /**
     * Copy-on-write, so unregisterFriendlyObstruction can remove entries while iterating;
     * getFriendlyObstructionList hands out a separate copy.
     */
    private val friendlyObstructions = CopyOnWriteArrayList<AdVideoFriendlyObstruction>()

    /**
     * Pre-decrements the shared counter, so the first view gets -1 and the second -2; the counter
     * moves even when video_view_id later replaces this value in init.
     */
    private var currentVideoViewId: Int = --idCounter

    /**
     * A decreasing number starting at `-1`, `-2`, and so on, unless set through the `video_view_id` attribute.
     * Changing it reconnects the view to a new video model.
     */
    var videoViewId: Int
        get() = currentVideoViewId
        set(newVideoViewId) {
            // Assigning the current id does nothing; otherwise the view unregisters under the old
            // id and the old model is cleaned up before the id changes, and the view registers
            // again only after the new model is initialized.
            if (newVideoViewId != currentVideoViewId) {
                AdVideoUIManager.unregisterVideoView(this)
                videoModel.cleanupModel();
                currentVideoViewId = newVideoViewId
                // The new model reports to this view, so its initialization callback builds the
                // container and surface again.
                videoModel = AdVideoModel(newVideoViewId).apply { listener = this@AdVideoView }
                videoModel.initializeModel()
                AdVideoUIManager.registerVideoView(this)
            }
        }

    /**
     * Listener handling video UI related events.
     */
    internal var listenerRef: WeakReference<Listener>? = null

    /**
     * Sets the listener handling video UI related events; it is held weakly.
     */
    fun setListener(listener: Listener?) {
        // Held weakly, so the view does not keep the listener alive; once it is collected, events
        // are dropped because every call goes through get().
        listenerRef = if (listener == null) null else WeakReference(listener)
    }

    /**
     * Listener handling video play state related events.
     */
    internal var playStateListenerRef: WeakReference<PlayStateListener>? = null

    /**
     * Held weakly in the same way as the Listener; a collected listener simply stops receiving
     * play state changes.
     */
    fun setPlayStateListener(playStateListener: PlayStateListener?) {
        playStateListenerRef = if (playStateListener != null) WeakReference(playStateListener) else null
    }

    /**
     * The current click through url of the video.
     */
    var clickThroughUrlString: String? = null
        /**
         * Written only by onVideoClickThroughChanged, which the model calls.
         */
        private set

    /**
     * Resize mode of the video.
     */
    var resizeMode: VideoResizeMode = VideoResizeMode.FIT
        set(value) {field = value; aspectRatioFrameLayout?.resizeMode = value.rawValue}

    /**
     * Surface type used by video.
     */
    var videoSurfaceType: VideoSurfaceType = VideoSurfaceType.AUTO_SELECT
        /**
         * Set only from the video_surface_type attribute during init, so outside code cannot
         * change the surface type after construction.
         */
        private set

    /**
     * Indicate the current UI state; reads as [AdVideoState.MINIMIZED] while the app is in background.
     */
    var state: AdVideoState = AdVideoState.NORMAL
        get() = if (isInForeground) field else AdVideoState.MINIMIZED
        set(value) {val oldValue = field; field = value; if (isInForeground && oldValue != value) {AdVideoUIManager.didChangeVideoState(videoViewId, value); videoModel.setAdVideoState(field)}}

    /**
     * Current play state of the video.
     */
    var playState: AdVideoPlayState = AdVideoPlayState.IDLE

    /**
     * Indicate whether the app is in foreground or background.
     */
    internal var isInForeground: Boolean = false
        set(value) {val oldState = state; field = value; if (oldState != state) {AdVideoUIManager.didChangeVideoState(this.videoViewId, state); videoModel.setAdVideoState(state)}}

    /**
     * Assigned near the end of init; the resizeMode assignment earlier in init is safe because
     * that setter only touches aspectRatioFrameLayout, which is still null then.
     */
    internal var videoModel: AdVideoModel

    init {
        // Attributes exist only when the view is inflated from XML; when it is built in code, the
        // default id, FIT and AUTO_SELECT are kept.
        attrs?.let {
            var videoViewIdExist = false;
            // Scans the attribute names to learn whether video_view_id was given at all, because
            // getAttributeIntValue alone cannot tell an absent attribute from one equal to the
            // default.
            for (i in 0 until attrs.attributeCount) {
                val attributeName = attrs.getAttributeName(i)
                if (attributeName.contains("video_view_id")) {
                    videoViewIdExist = true;
                    break
                }
            }
            // Falls back to the current negative id, so an absent attribute leaves the
            // auto-assigned value unchanged.
            val videoViewId = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "video_view_id", currentVideoViewId)
            if (videoViewIdExist) {
                // Explicit ids must be zero or more, which keeps them apart from the negative
                // auto-assigned ids; video_view_id of -3 makes the constructor throw.
                if (videoViewId >= 0) {
                    this.currentVideoViewId = videoViewId;
                } else {
                    throw Exception("video_view_id should have a non-negative value. Current value is $videoViewId")
                }
            }
            // Read as a raw int; toVideoResizeMode gives null for an unknown value, and the Elvis
            // fallback then keeps FIT.
            val videoResizeMode = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    "video_resize_mode",
                    resizeMode.rawValue
            )
            this.resizeMode = VideoResizeMode.toVideoResizeMode(
                    videoResizeMode) ?: this.resizeMode

            val videoSurfaceType = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    "video_surface_type",
                    videoSurfaceType.rawValue
            )
            // An unknown raw value likewise leaves AUTO_SELECT in place.
            this.videoSurfaceType = VideoSurfaceType.toVideoSurfaceType(
                    videoSurfaceType) ?: this.videoSurfaceType
        }
        println("AdVideoView: init: videoViewId = $videoViewId, resizeMode = $resizeMode, videoSurfaceType = $videoSurfaceType")

        // Created only after the id is final, so the model is bound to the attribute id rather
        // than the auto-assigned one.
        videoModel = AdVideoModel(videoViewId).apply { listener = this@AdVideoView }
        videoModel.initializeModel()

        AdVideoUIManager.registerVideoView(this)
    }

    /**
     * Provide a list of [AdVideoFriendlyObstruction] that were registered.
     */
    fun getFriendlyObstructionList(): List<AdVideoFriendlyObstruction> { return friendlyObstructions.toList() }

    /**
     * AUTO_SELECT picks a TextureView on a hardware-accelerated view and a SurfaceView otherwise.
     */
    internal fun setupSurface() {
        when (videoSurfaceType) {
            VideoSurfaceType.NONE -> return
            VideoSurfaceType.SURFACE_VIEW -> setupSurfaceView()
            VideoSurfaceType.TEXTURE_VIEW -> setupTextureView()
            VideoSurfaceType.AUTO_SELECT -> if (isHardwareAccelerated) setupTextureView() else setupSurfaceView()
        }
    }

    /**
     * Makes the same choice as setupSurface, so it removes the same kind of surface as long as
     * isHardwareAccelerated gives the same answer as it did at setup.
     */
    internal fun teardownSurface() {
        when (videoSurfaceType) {
            VideoSurfaceType.NONE -> return
            VideoSurfaceType.SURFACE_VIEW -> teardownSurfaceView()
            VideoSurfaceType.TEXTURE_VIEW -> teardownTextureView()
            VideoSurfaceType.AUTO_SELECT -> if (isHardwareAccelerated) teardownTextureView() else teardownSurfaceView()
        }
    }

    /**
     * The surface is torn down while its container still exists, then the container is removed and
     * nulled so a later initialization builds a fresh one.
     */
    override fun onCleanupFinished(videoViewId: Int) {
        teardownSurface()
        removeView(aspectRatioFrameLayout)
        aspectRatioFrameLayout = null
    }

    /**
     * The container fills the parent, is centered and transparent, and takes the current
     * resizeMode; it must be added before setupSurface, whose addView calls go through the
     * nullable container.
     */
    override fun onInitializationFinished(videoViewId: Int) {
        aspectRatioFrameLayout = AspectRatioFrameLayout(context).apply {
            isClickable = true
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { gravity = Gravity.CENTER }
            resizeMode = this@AdVideoView.resizeMode.rawValue
            setBackgroundColor(0)
        }
        this@AdVideoView.addView(aspectRatioFrameLayout)
        setupSurface()
    }

    /**
     * The isInForeground setter compares the effective state before and after, so the manager and
     * the model hear only about real transitions.
     */
    override fun onAppStateChanged(videoViewId: Int, isAppInForeground: Boolean) {
        isInForeground = isAppInForeground
    }

    /**
     * The TextureView fills the container; its Surface arrives later through
     * onSurfaceTextureAvailable, not here.
     */
    private fun setupTextureView() {
        textureView = TextureView(getContext())
        textureView?.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        aspectRatioFrameLayout?.addView(textureView)
        textureView?.surfaceTextureListener = this
        textureView?.let { AdVideoUIManager.didSetSurface(it, this) }
    }

    /**
     * The listener is removed first so no texture callbacks arrive during teardown, and the model
     * is cleared before the Surface is released so it stops using it.
     */
    private fun teardownTextureView() {
        textureView?.surfaceTextureListener = null
        aspectRatioFrameLayout?.removeView(textureView)
        textureView = null
        videoModel.clearSurface()
        surface?.release()
        surface = null
    }

    /**
     * The SurfaceView gets its Surface through the holder callbacks surfaceCreated and
     * surfaceChanged registered here.
     */
    private fun setupSurfaceView() {
        surfaceView = SurfaceView(getContext())
        surfaceView?.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT)

        aspectRatioFrameLayout?.addView(surfaceView)
        surfaceView?.holder?.addCallback(this)
        surfaceView?.let { AdVideoUIManager.didSetSurface(it, this) }
    }

    /**
     * The Surface is not released here because it belongs to the SurfaceView's holder; only the
     * reference is dropped.
     */
    private fun teardownSurfaceView() {
        surfaceView?.holder?.removeCallback(this)
        aspectRatioFrameLayout?.removeView(surfaceView)
        surfaceView = null
        videoModel.clearSurface()
        surface = null
    }

    /**
     * Does nothing before initialization or after cleanup; otherwise it replaces the surface view
     * with a new one of the same kind.
     */
    fun clearContent() {
        if (aspectRatioFrameLayout != null) {
            teardownSurface()
            setupSurface()
        }
    }

    /**
     * Also run from onDetachedFromWindow; the manager drops the view before the model is cleaned
     * up.
     */
    fun lifecycleOnDestroy() {
        AdVideoUIManager.unregisterVideoView(this)
        videoModel.cleanupModel()
    }

    /**
     * Fires the model's click tracking and tells the manager; handleClickThrough calls it only
     * after startActivity succeeds.
     */
    fun didHandleClickThrough() {
        videoModel.fireClickTrackingUrls()
        AdVideoUIManager.didPerformVideoClickThrough(videoViewId)
    }
    /**
     * Masking the action ignores pointer-index bits, so only a touch-up counts; returning false
     * never intercepts, and touches still reach the child views.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && (event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            videoModel.notifyMotionEventUp(event)
            handleClickThrough()
        }
        return false
    }

    /**
     * Re-initializes the video model once the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted with zero delay, so the model is initialized on a later pass of the message loop
        // rather than during attach, even though init already initialized it once.
        postDelayed({ videoModel.initializeModel() }, 0L)
        // Registers again because a previous detach unregistered the view.
        AdVideoUIManager.registerVideoView(this)
    }

    /**
     * Cleans up the video model once the view is detached from its window.
     */
    override fun onDetachedFromWindow() {
        // Detaching unregisters and cleans up the model; reattaching restores both through
        // onAttachedToWindow.
        super.onDetachedFromWindow()
        lifecycleOnDestroy()
    }

    internal fun handleClickThrough() {
        // video has a click through url and the app does not override it.
        if (!clickThroughUrlString.isNullOrBlank() && listenerRef?.get()?.shouldOverrideVideoClickThrough(this) != true) {
            // A listener that is missing or collected counts as not overriding;
            // willLeaveApplication fires before startActivity, even if the start then fails.
            listenerRef?.get()?.willLeaveApplication(this)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrlString))
            // NEW_TASK is set because the view's context need not be an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
                didHandleClickThrough()
            } catch (e: ActivityNotFoundException) {
                println("AdVideoView: handleClickThrough: no activity for $clickThroughUrlString")
            }
        }
    }

    /**
     * An obstruction whose view equals a registered one is ignored, with no analytics event or
     * manager notification.
     */
    fun registerFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        for (obstruction in friendlyObstructions) {
            if (obstruction.view == friendlyObstruction.view) {
                return
            }
        }
        friendlyObstructions.add(friendlyObstruction)
        AdSDK.analytics?.log(AnalyticsEvent(
                "ad-video-obstruction-added",
                "INTEGRATION",
                AnalyticsCollector.Level.INFO,
                mutableMapOf<String, String>().apply {
                    // The id of a view without an id is logged as View.NO_ID.
                    this["viewId"] = friendlyObstruction.view.id.toString()
                    this["purpose"] = friendlyObstruction.purpose.stringValue
                    friendlyObstruction.detailedReason?.let {
                        this["detailedReason"] = it
                    }
                }
        ))
        AdVideoUIManager.didRegisterFriendlyObstruction(videoViewId, friendlyObstruction)

    }

    /**
     * Clears, logs and notifies the manager even when the list is already empty.
     */
    fun unregisterAllFriendlyObstructions() {
        friendlyObstructions.clear()
        AdSDK.analytics?.log(AnalyticsEvent(
                "all-ad-video-obstructions-removed",
                "INTEGRATION",
                AnalyticsCollector.Level.INFO,
                mapOf()
        ))
        AdVideoUIManager.didUnregisterAllFriendlyObstruction(videoViewId)
    }

    /**
     * Removes every entry with an equal view, and each removal is logged and reported; the logged
     * fields come from the argument, not the stored entry.
     */
    fun unregisterFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        for (obstruction in friendlyObstructions) {
            if (obstruction.view == friendlyObstruction.view) {
                friendlyObstructions.remove(obstruction)
                AdSDK.analytics?.log(AnalyticsEvent(
                        "ad-video-obstruction-removed",
                        "INTEGRATION",
                        AnalyticsCollector.Level.INFO,
                        mutableMapOf<String, String>().apply {
                            this["viewId"] = friendlyObstruction.view.id.toString()
                            this["purpose"] = friendlyObstruction.purpose.stringValue
                            friendlyObstruction.detailedReason?.let {
                                this["detailedReason"] = it
                            }
                        }
                ))
                AdVideoUIManager.didUnregisterFriendlyObstruction(videoViewId, friendlyObstruction)

            }
        }

    }

    /**
     * The URL is stored before the listener runs, so a listener reading clickThroughUrlString sees
     * the new value.
     */
    override fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?) {
        clickThroughUrlString = videoClickThrough
        listenerRef?.get()?.onVideoClickThroughChanged(this, videoClickThrough)
    }

    override fun onVideoBufferingStart(vid: Int) {
        listenerRef?.get()?.onVideoBufferingStart(this)
    }

    override fun onVideoBufferingEnd(vid: Int) {
        listenerRef?.get()?.onVideoBufferingEnd(this)
    }

    override fun onVideoStarted(vid: Int) {
        listenerRef?.get()?.onVideoStarted(this)
    }

    override fun onVideoEnded(vid: Int) {
        listenerRef?.get()?.onVideoEnded(this)
    }

    /**
     * Stored before the listener is told, so reading playState from the callback gives the new
     * value.
     */
    override fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState) {
        this.playState = playState
        playStateListenerRef?.get()?.onVideoPlayStateChanged(this, playState)
    }

    /**
     * Cleans up and re-initializes the video model.
     */
    fun reconnect() {
        // Cleanup runs before initialization on the same model, without unregistering from or
        // re-registering with the manager.
        videoModel.cleanupModel()
        videoModel.initializeModel()
    }

    override fun onVideoSizeChanged(vid: Int, width: Int, height: Int) {
        // A zero width or height falls back to a square 1.0 ratio.
        var newVideoAspectRatio = 1.0F
        if (height != 0 && width != 0) {
            // Multiplying by 1.0F forces float division: 1920 by 1080 gives about 1.78, whereas
            // integer division would give 1.
            newVideoAspectRatio = width * 1.0F / height
        }
        aspectRatioFrameLayout?.setAspectRatio(newVideoAspectRatio)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The model is updated only when the holder returns a different Surface object, so a plain
        // size change does not call setSurface again.
        if (holder.surface != surface) {
            surface = holder.surface
            videoModel.setSurface(holder.surface)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Sets the Surface unconditionally, even if surfaceChanged later reports the same object.
        surface = holder.surface
        videoModel.setSurface(holder.surface)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        println("AdVideoView: surfaceDestroyed: surface_view, videoViewId = $videoViewId, holder.surface = ${holder.surface} holder.surface = ${holder.surface.isValid}")
        // The model lets go of the Surface before the holder destroys it.
        videoModel.clearSurface()
        surface = null
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Wraps the texture in a Surface owned by this view, which is released on a size change,
        // on destroy or in teardown.
        val newSurface = Surface(surfaceTexture)
        this.surface = newSurface
        videoModel.setSurface(newSurface)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Each size change rebuilds the Surface: the model is cleared, the old Surface is
        // released, then a new one over the same texture is set.
        videoModel.clearSurface()
        this.surface?.release()
        val newSurface = Surface(surfaceTexture)
        this.surface = newSurface
        videoModel.setSurface(newSurface)
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        videoModel.clearSurface()
        surfaceTexture.release()
        this.surface?.release()
        this.surface = null
        // Returning false means the TextureView does not release the texture itself; it was
        // released just above.
        return false
    }

    /**
     * Per-frame updates need no handling here.
     */
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
