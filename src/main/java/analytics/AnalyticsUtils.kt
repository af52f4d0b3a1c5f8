package analytics

import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdData
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules

/** The parameters every ad analytics event carries: the app state, the ad break and the ad. */
object AnalyticsUtils {

    @JvmStatic
    fun defaultAnalyticsParams(
        adBaseManager: AdBaseManager? = null,
        ad: AdData? = null,
        adBaseManagerError: MacroContext? = null
    ): Map<String, Any> {
        // Values that are missing are left out of the map, because it holds no nulls.
        val params = mutableMapOf<String, Any>()
        // "fg" when any process of the app is in the foreground.
        params["appState"] = if (AdSDK.hasAProcessInForeground()) "fg" else "bg"
        (adBaseManager as? AdBaseManagerForModules)?.let { manager ->
            manager.analyticsLifecycle?.id?.let { params["adsLifecycleId"] = it }
            params["adCount"] = manager.ads.size
            // adSequence counts from 1: the second ad of the break gives 2. It is left out when
            // the ad is not in the manager's list.
            ad?.let { a -> manager.ads.indexOf(a).takeIf { it >= 0 }?.let { params["adSequence"] = it + 1 } }
        }
        ad?.let { a ->
            a.id?.let { params["adId"] = it }
            a.mediaUrlString?.let { params["mediaUrl"] = it }
            a.duration?.let { params["duration"] = it }
            a.skipOffset?.let { params["skipOffset"] = it }
            a.width?.let { params["width"] = it }
            a.height?.let { params["height"] = it }
            (a as? AdDataForModules)?.let { m ->
                params["adType"] = m.apparentAdType().rawValue
                m.inlineAd?.inLine?.adSystem?.value?.let { params["adSystem"] = it }
                m.selectedCreativeForMediaUrl?.creativeId?.let { params["creativeId"] = it }
            }
        }
        adBaseManagerError?.let { macros ->
            macros.adBreakLifecycle?.let { params["adBreakLifecycleId"] = it }
            macros.transactionId?.let { params["transactionId"] = it }
            // The error code is sent as a whole number string.
            macros.errorCode?.let { params["vastError"] = it.toInt().toString() }
        }
        return params
    }
}
