/*
 * Periodically POSTs a snapshot of device, player and current-ad state to a configured endpoint
 * while the collector is active. Setting isActive to true schedules a repeating main-looper
 * runnable whose interval depends on the ad break type. Each tick calls makePoolingCall, which has
 * the companion's constructHeadersAndBodyTask build headers and a JSON or proto body on the IO
 * dispatcher, then sends them to baseURL plus "polling". baseURL and the polling settings come
 * from the data collector module of ZCManager's config: they are read at construction and replaced
 * on every listener event. cleanup unregisters the listener and cancels any pending tick.
 */
package com.obleno.obfuscated.tracking

import android.os.Handler
import android.os.Looper
import com.ad.core.AdSDK
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.adFetcher.PermissionsEncoder
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.datacollector.config.ConfigPolling
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.AdInfoModel
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PollingEndpointModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.obfuscated.tracking.PollingCollectorManager.AdBreakType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor values are mutable and read afresh on every poll, so changing currentAd or
 * advertisingId affects the next request without restarting the timer.
 */
internal class PollingCollector(
    // region - properties
    internal var currentAd: AdDataForModules?,
    internal var advertisingId: String?,
    internal var isLimitAdTrackingEnabled: Boolean,
    internal var type: AdBreakType
) { // endregion
    // region - Instance variables/callbacks
    // Composed data
    internal var baseURL: String? = null

    // Activation/deactivation
    internal var isActive = false
        set(value) {
            // Setting the same value again is a no-op, so repeated activation does not push the
            // next tick further out.
            if (field != value) {
                field = value
                // Any pending tick is dropped before rescheduling, so at most one runnable is
                // queued; setting false only cancels.
                handler.removeCallbacks(pollingRunnable)
                if (field) {
                    // Intervals are in seconds: 30.0 becomes a 30000 ms delay, and a fraction of a
                    // millisecond is truncated. For other break types the field is already set to
                    // true, but nothing is scheduled.
                    val startDelay: Double = when (type) {
                        AdBreakType.audio -> zcConfigPolling.uploadInterval
                        AdBreakType.display -> zcConfigPolling.adBreakInterval
                        else -> return
                    }
                    // The first request fires after one full interval, not immediately on
                    // activation.
                    handler.postDelayed(
                        pollingRunnable,
                        (1000 * startDelay).toLong()
                    )
                }
            }
        }

    // Active fetching configuration
    internal var zcConfigPolling: ConfigPolling = ConfigPolling()

    // Handle zc config changes
    private val zcListener: ZCManagerListener = object : ZCManagerListener {
        // Every event type re-applies the config; a missing or mistyped module entry falls back to
        // a default ConfigDataCollector.
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            val config: ConfigDataCollector =
                zcConfig.modules.get(DataCollectorManager.moduleId) as? ConfigDataCollector ?: ConfigDataCollector()
            applyConfig(config)
        }
    }

    // Handler and runnable for polling
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each tick fires a request without waiting for its result, then reschedules itself. Because
     * the interval is re-read every time, a config change takes effect from the following tick.
     */
    private val pollingRunnable: Runnable = object : Runnable {
        override fun run() {
            // The completion result is ignored here; failures are reported only through the
            // analytics calls inside makePoolingCall.
            this@PollingCollector.makePoolingCall {  }
            val runnerRate: Double = if (type === AdBreakType.audio) {
                zcConfigPolling.uploadInterval
            } else if (type === AdBreakType.display) {
                zcConfigPolling.adBreakInterval
            } else {
                // Returning without reposting ends the polling chain for unsupported break types.
                return
            }
            handler.postDelayed(this, (1000 * runnerRate).toLong())
        }
    }

    // Set up ZCConfig observer
    init {
        // The current config is applied before the listener is registered, so the collector works
        // even if no event ever arrives.
        applyConfig(ZCManager.zcConfig.modules.get(DataCollectorManager.moduleId) as? ConfigDataCollector ?: ConfigDataCollector())
        ZCManager.addListener(zcListener)
    }
    // endregion
    // region - Methods
    internal fun applyConfig(config: ConfigDataCollector) {
        DefaultLogger.d("Collector", "polling enabled:" + config.enabled)
        baseURL = config.baseURL
        zcConfigPolling = config.endpoints.polling
    }

    /**
     * isActive keeps its value, so after cleanup, setting isActive to true while it is already
     * true will not reschedule.
     */
    fun cleanup() {
        ZCManager.removeListener(zcListener)
        handler.removeCallbacks(pollingRunnable)
    }

    /**
     * completionBlock is called once per path: true only after an HTTP success. A null baseURL
     * logs an error and reports false, and disabled polling reports false without logging.
     */
    internal fun makePoolingCall(completionBlock: (Boolean) -> Unit) {
        // The local copy allows a smart cast and keeps a config update during this call from
        // changing the URL used.
        val baseURL = baseURL
        if (baseURL != null) {
            if (zcConfigPolling.enabled) {
                DataCollectorManager.analyticsLogStart("polling")
                var url: String = baseURL
                if (url.isNotEmpty() && url.last() != '/') {
                    url += '/'
                }
                constructHeadersAndBodyTask(
                        currentAd,
                        advertisingId,
                        isLimitAdTrackingEnabled,
                        zcConfigPolling.dataFormat
                    ) { success: Boolean, headers: Map<String, String>, body: ByteArray ->
                        if (success) {
                            // The POST carries the header map built in the companion, and the body
                            // is the encoded snapshot.
                            val urlTask = URLDataTask(
                                url + "polling",
                                Utils.HttpMethodEnum.POST,
                                headers,
                                body,
                                60 * 1000
                            )
                            // Any non-Success result counts as a failure; an error code is logged
                            // only when the failure is an SDKError, otherwise null.
                            urlTask.execute { _: URLDataTask, resultIO: ResultIO<ByteArray?, Exception?> ->
                                    when (resultIO) {
                                        is ResultIO.Success -> {
                                            DataCollectorManager.analyticsLogFinish("polling")
                                            completionBlock(true)
                                        }
                                        else -> {
                                            val errorCode: SDKError.SDKErrorCode? = (resultIO.failure as? SDKError)?.sdkErrorCode
                                            DataCollectorManager.analyticsLogError(errorCode, "polling")
                                            completionBlock(false)
                                        }
                                    }
                                }
                        } else {
                            // Building or encoding the payload threw, so no request is sent.
                            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "polling")
                            completionBlock(false)
                        }
                    }
                // The asynchronous callback reports the outcome, so this return skips the shared
                // false report below.
                return
            }
        } else {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "polling")
        }
        // Reached when baseURL is null or polling is disabled.
        completionBlock(false)
    }

    internal companion object {
        /**
         * The adapter is built once and shared by every collector instance.
         */
        private val poolingDataJsonAdapter: JsonAdapter<PollingEndpointModel> =
            Moshi.Builder().build().adapter(PollingEndpointModel::class.java)

        /**
         * Always invokes blockCallback exactly once, on the main dispatcher, with success false
         * and empty data if anything throws.
         */
        internal fun constructHeadersAndBodyTask(
            module: AdDataForModules?,
            listenerID: String?,
            limitAdTracking: Boolean,
            dataFormat: DataFormatEnum,
            blockCallback: (Boolean, Map<String, String>, ByteArray) -> Unit
        ) {
            // A fresh scope per call is not tied to any lifecycle, and cleanup does not cancel it,
            // so an in-flight build still completes.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // Reading system state and serializing run on the IO dispatcher to keep them
                    // off the main thread.
                    val pair = withContext(Dispatchers.IO) {
                        // Falls back first to the core library's version, then to "UNKNOWN".
                        val bundleVersion = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
                            ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
                        val timestamp = System.currentTimeMillis()
                        val gdprConsentValue = OblenoCoreManager.gdprConsent.rawValue
                        val ccpaConsentValue = OblenoCoreManager.ccpaConfig.stringValue()

                        // Ad info is included only when both the ad and its duration are present:
                        // a duration of 30.5 becomes 30500.
                        val adInfoModel = if (module != null) {
                            module.duration?.let {
                                AdInfoModel((it * 1000).toLong(), module.id ?: "unknown", timestamp)
                            }
                        } else {
                            null
                        }

                        val applicationContext = AdSDK.applicationContext
                        // The permissions string is computed only when an application context
                        // exists; otherwise that field is null.
                        val obleNoLimitTracking = if (applicationContext != null) {
                            PermissionsEncoder.getOblenoPermissionsString()
                        } else {
                            null
                        }

                        val playerId = OblenoCoreManager.playerId
                        val installationId = ZCManager.installationId

                        // Request headers
                        val headers = mapOf(
                            "ListenerID"        to (listenerID ?: ""),
                            "LimitAdTracking"   to limitAdTracking.toString(),
                            "PlayerID"          to (playerId ?: "UNKNOWN"),
                            "InstallationID"    to (installationId ?: ""),
                            "SchemaVersion"     to "2",
                            "ClientVersion"     to bundleVersion,
                            "Timestamp"         to timestamp.toString(),
                            "GDPRConsentValue"  to gdprConsentValue,
                            "CCPAConsentValue"  to ccpaConsentValue,
                            "Content-Type"      to "application/json"
                        )

                        // These fields repeat the HTTP header values inside the body, so both must
                        // stay in sync when either changes.
                        val headerModel = HeaderFieldsModel(
                            listenerId        = listenerID ?: "",
                            limitAdTracking   = limitAdTracking,
                            playerId          = playerId ?: "UNKNOWN",
                            installationId    = installationId ?: "",
                            schemaVersion     = 2,
                            clientVersion     = bundleVersion,
                            timestamp         = timestamp,
                            privacyRegulation = PrivacyRegulationsModel(gdprConsentValue, ccpaConsentValue)
                        )

                        val poolingData = PollingEndpointModel(
                            headerFields      = headerModel,
                            networkInfoModel  = DeviceInfoCollector.getWifiModel(applicationContext),
                            micStatus         = DeviceInfoCollector.getMicrophoneStatus(applicationContext),
                            audioOutput       = DeviceInfoCollector.getAudioOutput(applicationContext),
                            batteryModel      = DeviceInfoCollector.getBatteryModel(applicationContext),
                            btModel           = DeviceInfoCollector.getBluetoothModel(applicationContext),
                            adInfo            = adInfoModel,
                            brightnessLevel   = DeviceInfoCollector.getBrightness(applicationContext),
                            uiMode            = DeviceInfoCollector.getUiMode(applicationContext),
                            audioSessionModel = DeviceInfoCollector.getAudioSession(applicationContext),
                            playerInfo        = DataCollectorManager.transitionManager?.dataForPolling,
                            oblenoPermissionsString = obleNoLimitTracking
                        )

                        // A null proto structure yields an empty body, yet the build still reports
                        // success.
                        val encodedData = when (dataFormat) {
                            DataFormatEnum.json ->
                                poolingDataJsonAdapter.toJson(poolingData).toByteArray()
                            DataFormatEnum.proto ->
                                poolingData.protoStructure?.toByteArray() ?: "".toByteArray()
                        }

                        Pair(headers, encodedData)
                    }

                    // This runs back on the main dispatcher after withContext returns.
                    blockCallback(true, pair.first, pair.second)

                } catch (e: Exception) {
                    // Any exception from gathering or encoding is swallowed and reported as a
                    // failure with an empty map and a zero-length body.
                    blockCallback(false, emptyMap(), ByteArray(0))
                }
            }
        }
    }
}
