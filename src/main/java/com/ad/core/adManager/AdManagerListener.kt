package com.ad.core.adManager

import com.ad.core.adBaseManager.AdData
import com.ad.core.adBaseManager.AdEvent

/** Hears the events of an AdManager, and the errors of its ads. */
interface AdManagerListener {
    fun onEventReceived(adManager: AdManager, event: AdEvent)

    /**
     * The ad is nullable, so an error need not belong to one ad.
     */
    fun onEventErrorReceived(adManager: AdManager, ad: AdData?, error: Error)
}
