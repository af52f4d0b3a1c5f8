package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.macro.MacroContext
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsLifecycle
import java.lang.ref.WeakReference

/** What the SDK's modules (companions, video, verification, interactivity) see of an ad break. */
interface AdBaseManagerForModules : AdBaseManager {
    /**
     * Every collaborator here may be null except impressionsAndTrackingsReporting, whose type is
     * non-null.
     */
    var analyticsLifecycle: AnalyticsLifecycle?
    var macroContext: MacroContext?
    var videoViewId: Int?
    var palNonceHandler: PalNonceHandlerInterface?
    var adPlayer: AdPlayer?
    var adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>?
    var impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting
    /**
     * Modules see the ads as a read-only List and add to it only through addAd.
     */
    val ads: List<AdDataForModules>

    fun addAd(adData: AdDataForModules)

    fun checkCurrentAdQuartiles(playHead: Double)
}
