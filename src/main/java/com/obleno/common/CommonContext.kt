package com.obleno.common

import android.content.Context
import com.obleno.common.analytics.AnalyticsCollectorForModules

/**
 * What the ad SDK's parts share: the contexts the SDK was started with (in the main and in the
 * second process), its analytics collector, and whether the playback or UI process is in the
 * foreground.
 */
object CommonContext {

    /**
     * Set by a start in the main process; context prefers it over secondaryContext.
     */
    @JvmStatic
    var mainContext: Context? = null

    /**
     * Used by context only when mainContext is null.
     */
    @JvmStatic
    var secondaryContext: Context? = null

    @JvmStatic
    var analytics: AnalyticsCollectorForModules? = null

    /**
     * Read through isInForeground together with uiIsInForeground.
     */
    @JvmStatic
    var playbackIsInForeground: Boolean = false

    @JvmStatic
    var uiIsInForeground: Boolean = false

    /** The application context of whichever start the SDK had; it fails before any start. */
    @JvmStatic
    val context: Context
        get() = (mainContext ?: secondaryContext ?: throw IllegalStateException("The ad SDK has not been started")).applicationContext

    /**
     * True when either process is in the foreground.
     */
    @JvmStatic
    val isInForeground: Boolean
        get() = playbackIsInForeground || uiIsInForeground
}
