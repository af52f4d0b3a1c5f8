package com.ad.core.adBaseManager

/** Hears the events of an ad break. */
interface AdBaseManagerListener {
    fun onEventReceived(adBaseManager: AdBaseManager, adEvent: AdEvent)

    /**
     * Error events arrive with the error that caused them.
     */
    fun onEventErrorReceived(adBaseManager: AdBaseManager, adEvent: AdEvent, error: Error)
}
