package com.ad.core.companion.internal

import android.view.MotionEvent
import com.ad.core.companion.CompanionResourceType

/** The model behind one companion view: what it shows, and the tracking of its views and clicks. */
interface AdCompanionModelInterface {

    interface Listener {
        fun onInitializationFinished(companionId: Int)

        /**
         * Everything after shouldUpdate may be null, so the view must cope with a companion that
         * has no resource, click-through or size.
         */
        fun onUpdate(
            companionId: Int,
            shouldUpdate: Boolean,
            companionResource: String?,
            companionResourceType: CompanionResourceType?,
            companionClickThrough: String?,
            companionWidth: Int?,
            companionHeight: Int?
        )
    }

    fun register(): Boolean
    fun unregister()
    fun setListener(listener: Listener?)
    fun checkForNewData()
    fun initialize()
    fun cleanup()
    fun notifyMotionEventUp(motionEvent: MotionEvent)
    fun fireCompanionClickTrackingUrls()
    fun onContentFailedToLoad(errorCode: Int?, description: String?)
    fun fireCreatedViewTrackingUrls()
}
