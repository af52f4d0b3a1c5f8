package com.ad.core.video.internal

import android.view.MotionEvent
import android.view.Surface
import com.ad.core.video.AdVideoPlayState
import com.obleno.common.video.AdVideoState

/** The model behind one ad video view: its surface, its state and the video's events. */
interface AdVideoModelInterface {

    /**
     * Every callback carries the view's id (videoViewId or vid), so one listener can tell several
     * views apart.
     */
    interface Listener {
        fun onInitializationFinished(videoViewId: Int)
        fun onCleanupFinished(videoViewId: Int)
        fun onAppStateChanged(videoViewId: Int, isAppInForeground: Boolean)
        fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?)
        fun onVideoBufferingStart(vid: Int)
        fun onVideoBufferingEnd(vid: Int)
        fun onVideoStarted(vid: Int)
        fun onVideoEnded(vid: Int)
        fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState)
        fun onVideoSizeChanged(vid: Int, width: Int, height: Int)
    }

    /**
     * The id that each Listener callback reports for this view.
     */
    val videoViewId: Int
    var listener: Listener?

    fun initializeModel()
    fun cleanupModel()
    fun setSurface(surface: Surface)
    fun clearSurface()
    fun setAdVideoState(videoState: AdVideoState)
    fun fireClickTrackingUrls()
    fun notifyMotionEventUp(event: MotionEvent)
}
