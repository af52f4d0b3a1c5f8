/*
 * Converts analytics events into Mercury ad lifecycle records and client-field protos.
 * generateLifecycleEvents picks a tracking constant from the event id (or, for VAST triggers, from
 * the event param), then fills an AdLifecycleEvent from params, customParams, device audio levels,
 * the package name and the current network; unrecognised events yield an empty list.
 * getClientFields takes one of those records and stamps its volume, timestamp, timezone and
 * background flag onto client fields decoded from the host app's blob, or onto a fresh message
 * when that fails. SDK version and package name are resolved once at construction and shared by
 * every call.
 */
package app.ads.events

import android.content.Context
import android.media.AudioManager
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.events.proto.ClientFieldsEvent
import com.obleno.obfuscated.events.c_2
import java.util.TimeZone
import network.DeviceNetworkObserver

/**
 * Translates [AnalyticsEvent] objects into Mercury lifecycle events and
 * client fields.
 */
internal class MercuryEventMapper(
    context: Context,
    private val deviceNetworkObserver: DeviceNetworkObserver,
    private val encoder: ByteDecoder
) {

    /**
     * Sentinel volume values: -2 when the device volume ratio cannot be computed, -1 when the
     * event carries no Float volume.
     */
    companion object {
        const val EVENT_VOLUME_MATH_ERROR = -2f
        const val EVENT_VOLUME_NOT_PROVIDED = -1f
        const val TAG = "MercuryEventMapper"
    }

    private val sdkVersion: String
    private val packageName: String

    /**
     * The version comes from the first BuildConfig class that resolves, checked in the order
     * shown, with a literal as the last fallback.
     */
    init {
        sdkVersion = Utils.getBuildVersionName("com.ad.core.BuildConfig")
            ?: Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
            ?: "7.5.0"
        packageName = Utils.getPackageName(context)
    }

    /**
     * Fetched once at construction and reused for every volume calculation.
     */
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Translates an [AnalyticsEvent] into zero or more Mercury
     * [AdLifecycleEvent] payloads. Most events map to a single lifecycle
     * event; the start of the first ad in a pod additionally yields an ad
     * break-start event.
     */
    fun generateLifecycleEvents(event: AnalyticsEvent): List<AdLifecycleEvent> {
        // Ids and event names not listed fall through to null, which makes the method return an
        // empty list.
        val trackingEvent: c_2? =
            if (event.id == "trigger-vast-event") {
                when (event.params["event"]) {
                    "start" -> c_2.START
                    "creativeView" -> c_2.CREATIVE_VIEW
                    "firstQuartile" -> c_2.FIRST_QUARTILE
                    "midpoint" -> c_2.MIDPOINT
                    "thirdQuartile" -> c_2.THIRD_QUARTILE
                    "complete" -> c_2.COMPLETE
                    "notUsed" -> c_2.DISCARD
                    "mute" -> c_2.MUTE
                    "unmute" -> c_2.UNMUTE
                    else -> null
                }
            } else {
                when (event.id) {
                    "ad-manager-created" -> c_2.CODE_SERVE
                    "ad-manager-skip" -> c_2.SKIP
                    "trigger-impression" -> c_2.IMPRESSION
                    "ad-manager-reset" -> c_2.RESET
                    "ad-companion-view-click" -> c_2.CLICK
                    "ad-manager-pause" -> c_2.PAUSE
                    "ad-manager-resume" -> c_2.RESUME
                    "request-ads" -> c_2.REQUEST
                    "ad-companion-view-load-error" -> c_2.COMPANION_ERROR
                    "ad-manager-error",
                    "ad-manager-player-error",
                    "trigger-error" -> c_2.PLAYBACK_ERROR
                    "request-ads-error" -> c_2.REQUEST_ERROR
                    "ad-manager-empty-ad" -> c_2.EMPTY
                    else -> null
                }
            }

        val adLifecycleEvent = trackingEvent?.let { tracking ->
            val adLifecycleEvent = AdLifecycleEvent(event = tracking, adPlayerName = "AwSdk $sdkVersion").apply {
                // Each cast yields null when the key is absent or holds another type, so a wrong
                // type silently leaves that field unset.
                adServer = event.params["adSystem"] as? String
                adType = event.params["adType"] as? String
                assetHeight = event.params["height"] as? Int
                assetWidth = event.params["width"] as? Int
                background = event.params["appState"] == "bg"
                creativeId = event.params["creativeId"] as? String
                lineId = event.params["adId"] as? String
                podAdResponseCount = event.params["adCount"] as? Int
                podSequence = event.params["adSequence"] as? Int
                // The offset arrives as a Double and is truncated, so 5.9 becomes 5.
                skipOffset = (event.params["skipOffset"] as? Double)?.toInt()
                transactionId = event.params["transactionId"] as? String

                // Player volume is scaled by the music stream level: with the stream at 5 of 15
                // and a player volume of 0.9, the result is 0.9 × 5/15 = 0.3. A maximum of 0 gives
                // NaN or Infinity and the value -2 instead.
                volume = (event.params["volume"] as? Float)?.let { playerVolume ->
                    val volumeScale = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() /
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                    if (volumeScale.isNaN() or volumeScale.isInfinite()) EVENT_VOLUME_MATH_ERROR
                    else playerVolume * volumeScale

                } ?: EVENT_VOLUME_NOT_PROVIDED

                publisherAppBundle = this@MercuryEventMapper.packageName
                networkType = deviceNetworkObserver.currentNetwork
            }

            val cp = event.customParams
            adLifecycleEvent.breakMaxAds = cp?.get("breakMaxAds") as? Int
            // Falls back to params["adsLifecycleId"] when customParams is null or has no String
            // under "correlationId".
            adLifecycleEvent.correlationId = cp?.get("correlationId") as? String
                ?: event.params["adsLifecycleId"] as? String
            adLifecycleEvent.triggerAction = cp?.get("triggerAction") as? String
            adLifecycleEvent.podMaxDuration = cp?.get("podMaxDuration") as? Long
            // A value from params takes precedence; customParams fills adType only when params had
            // none.
            adLifecycleEvent.adType = adLifecycleEvent.adType ?: (cp?.get("adType") as? String)

            // For ERROR-level events, only the error keys present in params are joined; for
            // example errorCode=402 and errorMessage=timeout give "errorCode=402,
            // errorMessage=timeout".
            adLifecycleEvent.secondaryEvent = if (event.level == AnalyticsCollector.Level.ERROR) {
                StringBuilder()
                    .appendParam("errorCode", event.params)
                    .appendParam("error", event.params)
                    .appendParam("errorMessage", event.params)
                    .appendParam("vastError", event.params)
                    .toString()
            } else {
                event.customParams?.get("secondaryEvent") as? String
            }

            val meta = event.customParams?.get("meta")
            // Keys and values are stringified, so a null value is stored as "null"; a meta entry
            // that is not a map leaves meta unset.
            if (meta is Map<*, *>) {
                val metaMap = mutableMapOf<String, String>()
                meta.forEach {
                    metaMap[it.key.toString()] = it.value.toString()
                }
                adLifecycleEvent.meta = metaMap
            }

            adLifecycleEvent
        }

        return adLifecycleEvent?.let {
            val result = mutableListOf(it)
            // The added record is a copy, so both entries share every field except the event
            // constant.
            if (it.podSequence == 1 && it.event == c_2.START) {
                // the first ad of a pod also marks the start of the ad break
                result.add(it.copy(event = c_2.AD_BREAK_START))
            }
            result
        } ?: emptyList()
    }

    private fun applyLifecycleFields(
        builder: ClientFieldsEvent.Builder,
        lifecycleEvent: AdLifecycleEvent
    ): ClientFieldsEvent.Builder {
        // These values overwrite any volume, timestamp, timezone or background already present in
        // a decoded message; a null volume becomes 0.
        return builder
            .setVolume(lifecycleEvent.volume ?: 0f)
            .setClientTimestamp(lifecycleEvent.createdTimeInMs)
            .setClientTimezone(TimeZone.getDefault().id)
            .setBackground(lifecycleEvent.background)
    }

    private fun StringBuilder.appendParam(key: String, map: Map<String, Any>): StringBuilder {
        // Absent keys add nothing, and the separator is written only once the builder already
        // holds text.
        map[key]?.also { value ->
            if (length > 0) append(", ")
            append("$key=$value")
        }
        return this
    }

    /** Returns the [ClientFieldsEvent] decoded from the byte-encoded blob the
     * host app may pass in [AnalyticsEvent.customParams], or a freshly built
     * one, in both cases carrying the per-event lifecycle values (volume,
     * timestamp, timezone, background). */
    fun getClientFields(event: AnalyticsEvent, lifecycleEvent: AdLifecycleEvent): ClientFieldsEvent {
        return try {
            // A null customParams, or a decoder returning null, leaves cf null and falls through
            // to a freshly built message.
            val cf = event.customParams?.let { customParams ->
                val clientFieldsEvent = customParams["encodedClientFieldsByteArray"] as String
                encoder.decode(clientFieldsEvent)?.let {
                    val clientFields = ClientFieldsEvent.parseFrom(it)
                    val b = clientFields.toBuilder()
                    applyLifecycleFields(b, lifecycleEvent).build()
                }
            }
            cf ?: ClientFieldsEvent.newBuilder().let { applyLifecycleFields(it, lifecycleEvent) }.build()

        } catch (e: Exception) {
            DefaultLogger.e(TAG, "invalid or no client fields byte array sent from host app, using defaults", e)
            ClientFieldsEvent.newBuilder().let { applyLifecycleFields(it, lifecycleEvent) }.build()
        }
    }
}
