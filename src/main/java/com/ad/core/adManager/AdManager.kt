package com.ad.core.adManager

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdBaseManagerListener

/**
 * Defines a manager for ads playback.
 *
 * See [AdBaseManager]
 */
interface AdManager : AdBaseManager {
    /**
     * Settings used by the manager.
     */
    var adManagerSettings: AdManagerSettings?

    /**
     * Prepares the ads for playback.
     */
    fun prepare()

    /**
     * Attach a listener to the Manager in order to be notified about specific events.
     *
     * @param listener the listener object to be called when any of [AdManagerListener] events happen.
     */
    fun setListener(listener: AdManagerListener)


    /**
     * Attach a listener to the Manager in order to be notified about specific events.
     * Does nothing by default.
     *
     * @param listener the listener object to be called when any of [AdBaseManagerListener] events happen.
     */
    override fun setListener(listener: AdBaseManagerListener) {}

    /**
     * Starts playing the ads.
     */
    fun play()

    /**
     * Pauses the ads.
     */
    fun pause()

    /**
     * Resumes the paused ads.
     */
    fun resume()

    /**
     * Skips the current ad.
     */
    override fun skipAd()

    /**
     * Resets the internal state for a new playback.
     */
    fun reset()

}
