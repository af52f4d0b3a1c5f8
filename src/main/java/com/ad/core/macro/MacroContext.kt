package com.ad.core.macro

import com.ad.core.adFetcher.model.Ad
import com.obleno.common.macro.VASTErrorCode
import java.io.Serializable

/**
 * The values that replace the VAST macros ([CONTENTPLAYHEAD], [ADCOUNT], [ERRORCODE], ...) of the
 * URLs the SDK calls. The callers build it under several names for one value (playhead and
 * contentTime for the content playhead, position for the ad playhead, ...): each such constructor
 * parameter fills the one property that MacroPlaceholder reads.
 */
class MacroContext @JvmOverloads constructor(
    var ifa: String? = null,
    var ifaType: String? = null,
    var clientUA: String? = null,
    var deviceUA: String? = null,
    var serverSide: ServerSide? = null,
    var cacheBusting: String? = null,
    var appBundle: String? = null,
    var adType: Ad.AdType? = null,
    var adCount: Int? = null,
    var vastVersions: List<VASTVersion>? = null,
    var adServingId: String? = null,
    var timestamp: Any? = null,
    var blockedAdCategories: List<String>? = null,
    var limitAdTracking: Boolean? = null,
    var transactionId: String? = null,
    var playerCapabilities: Any? = null,
    var playerState: Any? = null,
    var mediaPlayHead: Double? = null,
    var contentPlayHead: Double? = null,
    var adPlayHead: Double? = null,
    var errorCode: VASTErrorCode? = null,
    var breakPosition: Any? = null,
    var assetUri: String? = null,
    var adBreakLifecycle: String? = null,
    // the other names the callers use
    advertisingIdentifier: String? = null,
    shouldLimitTracking: Boolean? = null,
    cachebusting: String? = null,
    vastErrorCode: VASTErrorCode? = null,
    playhead: Double? = null,
    contentTime: Double? = null,
    appState: Double? = null,
    position: Double? = null,
    consecutiveAds: Int? = null,
    serverBehavior: ServerSide? = null,
    capabilities: Any? = null,
    status: Any? = null,
    adURL: String? = null,
    segmentsOPW: String? = null,
    contentDuration: Double? = null,
    videoContentCurrentTime: Double? = null,
    adDuration: Double? = null,
    adUrl: String? = null,
    loop: Int? = null
) : Serializable {

    /** How many ads of the ad break were played so far. */
    var loop: Int? = loop


    // A property keeps its own value when given; only when it is null is it filled from its other
    // names, tried left to right. E.g. playhead 5.0 with contentTime 7.0 gives contentPlayHead
    // 5.0, and a contentPlayHead of 3.0 beside them stays 3.0.
    init {
        ifa = ifa ?: advertisingIdentifier
        limitAdTracking = limitAdTracking ?: shouldLimitTracking
        cacheBusting = cacheBusting ?: cachebusting
        errorCode = errorCode ?: vastErrorCode
        contentPlayHead = contentPlayHead ?: playhead ?: contentTime ?: videoContentCurrentTime
        // appState and contentDuration both end up in mediaPlayHead, and adDuration in adPlayHead,
        // as fallbacks after the main names.
        mediaPlayHead = mediaPlayHead ?: appState ?: contentDuration
        adPlayHead = adPlayHead ?: position ?: adDuration
        adCount = adCount ?: consecutiveAds
        serverSide = serverSide ?: serverBehavior
        playerCapabilities = playerCapabilities ?: capabilities
        playerState = playerState ?: status
        assetUri = assetUri ?: adURL ?: adUrl
        adServingId = adServingId ?: segmentsOPW
    }

    /** Takes every value that [other] holds, keeping the own ones that it lacks. */
    fun updateContext(other: MacroContext?) {
        // A null other leaves this context as it is.
        other ?: return
        // Only non-null values are copied, so no property can be cleared through this. A property
        // added to the class is carried over only once a line for it is added here.
        other.ifa?.let { ifa = it }
        other.ifaType?.let { ifaType = it }
        other.clientUA?.let { clientUA = it }
        other.deviceUA?.let { deviceUA = it }
        other.serverSide?.let { serverSide = it }
        other.cacheBusting?.let { cacheBusting = it }
        other.appBundle?.let { appBundle = it }
        other.adType?.let { adType = it }
        other.adCount?.let { adCount = it }
        other.vastVersions?.let { vastVersions = it }
        other.adServingId?.let { adServingId = it }
        other.timestamp?.let { timestamp = it }
        other.blockedAdCategories?.let { blockedAdCategories = it }
        other.limitAdTracking?.let { limitAdTracking = it }
        other.transactionId?.let { transactionId = it }
        other.playerCapabilities?.let { playerCapabilities = it }
        other.playerState?.let { playerState = it }
        other.mediaPlayHead?.let { mediaPlayHead = it }
        other.contentPlayHead?.let { contentPlayHead = it }
        other.adPlayHead?.let { adPlayHead = it }
        other.errorCode?.let { errorCode = it }
        other.breakPosition?.let { breakPosition = it }
        other.assetUri?.let { assetUri = it }
        other.adBreakLifecycle?.let { adBreakLifecycle = it }
        // loop is declared in the body, not among the constructor's properties, but it is merged
        // like the rest.
        other.loop?.let { loop = it }
    }
}
