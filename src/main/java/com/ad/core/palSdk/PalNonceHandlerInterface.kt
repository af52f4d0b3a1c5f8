package com.ad.core.palSdk

import android.view.MotionEvent

/** Google's programmatic access library hook of an ad break: told of impressions, clicks and touches. */
interface PalNonceHandlerInterface {
    /**
     * Each call reports a single happening and returns nothing.
     */
    fun sendAdImpression()
    fun sendAdClick()
    fun sendTouch(motionEvent: MotionEvent)
}
