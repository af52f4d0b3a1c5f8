/*
 * Holds one private AdManagerAdRequest.Builder and forwards each setter to it, returning this
 * wrapper so that calls chain. Nothing from Welredor is added until build, which passes the
 * wrapped builder through buildWithWelredorTargeting. That step appends the segment, time, user
 * and workspace keys, plus view and session keys when present, and then builds. Because the
 * builder is created only once per instance, every setter call and every build act on the same
 * accumulated state.
 */
package com.welredor.android.ads

import android.location.Location
import android.os.Bundle
import androidx.annotation.Keep
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.mediation.NetworkExtras
import com.google.android.gms.ads.mediation.customevent.CustomEvent
import com.welredor.android.Welredor

/**
 * Wraps an [AdManagerAdRequest.Builder] and adds targeting when building.
 */
@Keep
class WelredorAdManagerAdRequestBuilder(private val welredor: Welredor) {

    /**
     * Created at construction and never replaced, so settings from earlier calls carry over into
     * every later build.
     */
    private val builder = AdManagerAdRequest.Builder()

    fun addCategoryExclusion(categoryExclusion: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCategoryExclusion(categoryExclusion)
    }

    fun addCustomEventExtrasBundle(
        adapterClass: Class<out CustomEvent>,
        customEventExtras: Bundle
    ): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCustomEventExtrasBundle(adapterClass, customEventExtras)
    }

    /**
     * The keys "welredor", "ptime", "puid", "prmtvwid", "prmtvvid" and "prmtvsid" are appended to
     * this same builder at build time, after anything set here.
     */
    fun addCustomTargeting(key: String, value: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCustomTargeting(key, value)
    }

    fun addKeyword(keyword: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.addKeyword(keyword)
    }

    fun addNetworkExtras(networkExtras: NetworkExtras): WelredorAdManagerAdRequestBuilder = apply {
        builder.addNetworkExtras(networkExtras)
    }

    fun addNetworkExtrasBundle(
        adapterClass: Class<Any>,
        networkExtras: Bundle
    ): WelredorAdManagerAdRequestBuilder = apply {
        builder.addNetworkExtrasBundle(adapterClass, networkExtras)
    }

    /**
     * Welredor targeting is added only here, after all caller settings, so the caller's own
     * values are already present. Calling build again appends the targeting again to the same
     * builder.
     */
    fun build(): AdManagerAdRequest = builder.buildWithWelredorTargeting(welredor)

    fun setContentUrl(contentUrl: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.setContentUrl(contentUrl)
    }

    /**
     * The value is forwarded without checks, so zero or negative milliseconds reach the wrapped
     * builder as given.
     */
    fun setHttpTimeoutMillis(httpTimeoutMills: Int): WelredorAdManagerAdRequestBuilder = apply {
        builder.setHttpTimeoutMillis(httpTimeoutMills)
    }

    fun setLocation(location: Location): WelredorAdManagerAdRequestBuilder = apply {
        builder.setLocation(location)
    }

    fun setNeighboringContentUrls(neighboringContentUrls: List<String>): WelredorAdManagerAdRequestBuilder = apply {
        builder.setNeighboringContentUrls(neighboringContentUrls)
    }

    fun setPublisherProvidedId(publisherProviderId: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.setPublisherProvidedId(publisherProviderId)
    }

    fun setRequestAgent(requestAgent: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.setRequestAgent(requestAgent)
    }

    /**
     * This is the list overload; Kotlin picks it by argument type, so a single String value goes
     * to the other addCustomTargeting instead.
     */
    fun addCustomTargeting(key: String, values: List<String>): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCustomTargeting(key, values)
    }
}
