package com.ad.core.adManager

import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.obleno.common.AdPlayer

/**
 * The constructor is private, so instances are only made through Builder.build.
 */
class AdManagerSettings private constructor(
    val adPlayerInstance: AdPlayer?,
    val cachePolicy: Set<CachePolicy>,
    val assetQuality: AssetQuality,
    val enqueueEnabled: Boolean,
    val videoViewId: Int?
) {

    class Builder {
        var adPlayerInstance: AdPlayer? = null
            private set
        var videoViewId: Int? = null
            private set
        /**
         * The default is a mutable set so addCachePolicy and removeCachePolicy can change it;
         * build passes this same set to the settings, so later edits through the builder also show
         * in settings already built.
         */
        var cachePolicy: Set<CachePolicy> = mutableSetOf()
            private set
        var assetQuality: AssetQuality = AssetQuality.HIGH
            private set
        var enqueueEnabled: Boolean = true
            private set

        fun adPlayerInstance(adsPlayerInstance: AdPlayer) = apply { this.adPlayerInstance = adsPlayerInstance }
        // Only a mutable set is changed; otherwise the call is a no-op
        fun addCachePolicy(cachePolicy: CachePolicy) = apply { (this.cachePolicy as? MutableSet<CachePolicy>)?.add(cachePolicy) }
        fun removeCachePolicy(cachePolicy: CachePolicy) = apply { (this.cachePolicy as? MutableSet<CachePolicy>)?.remove(cachePolicy) }
        fun assetQuality(assetQuality: AssetQuality) = apply { this.assetQuality = assetQuality }
        fun enqueueEnabled(enqueueEnabled: Boolean) = apply { this.enqueueEnabled = enqueueEnabled }
        fun videoViewId(vid: Int) = apply { this.videoViewId = vid }
        /**
         * Fields never set keep their defaults: no player, no video view id, an empty cache policy
         * set, HIGH quality and enqueue enabled.
         */
        fun build() = AdManagerSettings(adPlayerInstance, cachePolicy, assetQuality, enqueueEnabled, videoViewId)

    }

    override fun toString(): String {
        return "AdManagerSettings (" +
                "adPlayerInstance = $adPlayerInstance, " +
                "cachePolicy = $cachePolicy, " +
                "assetQuality = $assetQuality, " +
                "enqueueEnabled = $enqueueEnabled, " +
                "videoViewId = $videoViewId" +
                ')'
    }

}
