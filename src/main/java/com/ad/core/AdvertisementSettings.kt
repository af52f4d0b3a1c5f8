/*
 * Looks up the device advertising identifier and its limit-tracking flag off the main thread.
 * getAdvertisingSettingsWithIfaType tries Google Play Services first, then the secure settings
 * keys, then a per-process random UUID. It reports which of these supplied the id through its
 * callback. getAdvertisingSettings wraps it and drops the source, while getAdvertisingIdSync asks
 * only Play Services and has no random fallback.
 */
package com.ad.core

import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

object AdvertisementSettings {
    /**
     * Created on first use and then kept, so every fallback within one process reports the same
     * random id.
     */
    private val localAdvertisingId by lazy {
        UUID.randomUUID().toString()
    }

    /**
     * Returns null when neither process has an application context or the Play Services lookup
     * throws; the blocking call runs on the IO dispatcher.
     */
    suspend fun getAdvertisingIdSync(): String? {
        (AdSDK.applicationContext ?: AdSDKSecondProcess.applicationContext)?.let { context ->
            val advertisingId = withContext(Dispatchers.IO) {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    adInfo.id
                } catch (e: Exception) {
                    null
                }
            }
            return advertisingId
        }
        return null
    }

    fun getAdvertisingSettings(completionBlock: (id: String, limited: Boolean) -> Unit) {
        getAdvertisingSettingsWithIfaType { advertisingID, limit, _ ->
            completionBlock(advertisingID, limit)
        }
    }

    fun getAdvertisingSettingsWithIfaType(completionBlock: (id: String, limited: Boolean, source: AdIdSource) -> Unit) {
        // When AdSDK has no application context, none of the lookups run and the callback gets an
        // empty id, false and UNKNOWN.
        CoroutineScope(Dispatchers.IO).launch {
            var advertisingId = ""
            var isTrackingLimited = false
            var source = AdIdSource.UNKNOWN
            AdSDK.applicationContext?.let { context ->
                // use google play services
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    // A null info object counts as limited tracking.
                    isTrackingLimited = adInfo?.isLimitAdTrackingEnabled ?: true
                    adInfo?.id?.let {
                        advertisingId = it
                    }
                    source = AdIdSource.GOOGLE_PLAY_SERVICES
                } catch (e: Exception) {
                }
                // no google play services, try Amazon Device
                try {
                    // Reached only when the Play Services call threw, because source is set only
                    // after that call returns.
                    if (source != AdIdSource.GOOGLE_PLAY_SERVICES) {
                        isTrackingLimited = Settings.Secure.getInt(
                            context.contentResolver,
                            "limit_ad_tracking"
                        ) != 0
                        advertisingId =
                            Settings.Secure.getString(context.contentResolver, "advertising_id")
                        source = AdIdSource.AMAZON_DEVICE
                    }
                } catch (e: Settings.SettingNotFoundException) {
                }
                // no usable id from the device, fall back to a random one
                if (advertisingId.isEmpty() || advertisingId.startsWith("00000000")) {
                    // An empty id, or one starting with eight zeros, is replaced here.
                    advertisingId = localAdvertisingId
                    source = AdIdSource.RANDOM
                }
            }
            // The callback runs on the main dispatcher whichever source succeeded.
            withContext(Dispatchers.Main) {
                completionBlock(advertisingId, isTrackingLimited, source)
            }
        }
    }

    enum class AdIdSource(val rawValue: String) {
        UNKNOWN("unknown"),
        RANDOM("random"),
        GOOGLE_PLAY_SERVICES("androidGMS"),
        AMAZON_DEVICE("fireOS"),
        HUAWEI("harmonyOS"),
    }
}
