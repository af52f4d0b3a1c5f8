/*
 * Sends one device and app profile report as an HTTP POST to `<baseURL>profile`. The URL and
 * profile settings come first from `initialize`, then from each ZC config event through the
 * registered listener. `makeProfileCall` checks those settings and fetches advertising settings.
 * It then has the companion build headers and body on the IO dispatcher, posts the result and
 * reports the outcome through `completionBlock` and the analytics log calls. `cleanup` removes the
 * listener and resets both settings.
 */
package com.obleno.obfuscated.tracking

import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.datacollector.config.ConfigProfile
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProfileCollector {
    internal var baseURL: String? = null
    /**
     * Holds a default `ConfigProfile` until `updateConfig` runs, and again after `cleanup`.
     */
    internal var zcConfigProfile = ConfigProfile()

    /**
     * If the event's modules have no entry under the data collector's id, or the entry is not a
     * `ConfigDataCollector`, a fresh default config is applied. So a ZC event can replace earlier
     * settings with the defaults.
     */
    private val zcListener: ZCManagerListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            (zcConfig.modules[DataCollectorManager.moduleId] as? ConfigDataCollector)?.let {
                updateConfig(configDataCollector = it)
            } ?: updateConfig(ConfigDataCollector())
        }
    }

    /**
     * The logged `enabled` flag is not checked here; only `zcConfigProfile.enabled` decides later
     * whether a call is made.
     */
    private fun updateConfig(configDataCollector: ConfigDataCollector) {
        DefaultLogger.d("Collector", "profile enabled:" + configDataCollector.enabled)
        baseURL = configDataCollector.baseURL
        zcConfigProfile = configDataCollector.endpoints.profile
    }


    fun cleanup() {
        ZCManager.removeListener(zcListener)
        baseURL = null
        zcConfigProfile = ConfigProfile()
    }

    fun initialize(configDataCollector: ConfigDataCollector) {
        // The config is applied before registering, so any ZC events delivered after registration
        // overwrite it.
        updateConfig(configDataCollector)
        ZCManager.addListener(zcListener = zcListener)
    }

    fun makeCall() {
        makeProfileCall {}
    }

    internal fun makeProfileCall(completionBlock: (Boolean) -> Unit) {
        // A local copy, so appending the slash never changes `baseURL`.
        var url = this.baseURL
        if (url != null) {
            if (this.zcConfigProfile.enabled) {
                DataCollectorManager.analyticsLogStart("profile")
                if (url.isNotEmpty() && url.last() != '/') {
                    url += '/'
                }
                // The enabled path finishes asynchronously; every branch inside calls
                // `completionBlock` with the outcome.
                AdvertisementSettings.getAdvertisingSettings { idfa, limitAdTrackingStatus ->
                    constructHeadersAndBodyTask(
                        idfa,
                        limitAdTrackingStatus,
                        this.zcConfigProfile.dataFormat,
                    ) { status, headers, body ->
                        if (status) {
                            val dataTask = URLDataTask(
                                url = url.plus("profile"),
                                method = Utils.HttpMethodEnum.POST,
                                headers = headers,
                                timeout = 60000,
                                httpBody = body
                            )

                            dataTask.execute { _, result ->
                                if (result is ResultIO.Success) {
                                    DataCollectorManager.analyticsLogFinish("profile")
                                    completionBlock(true)
                                } else {
                                    // A failure that is not an `SDKError` is logged with a null
                                    // error code.
                                    val error = result.failure as? SDKError
                                    DataCollectorManager.analyticsLogError(error?.sdkErrorCode, "profile")
                                    completionBlock(false)
                                }
                            }
                        } else {
                            // Reached when header or body construction threw inside
                            // `constructHeadersAndBodyTask`.
                            DataCollectorManager.analyticsLogError(
                                SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION,
                                "profile"
                            )
                            completionBlock(false)
                        }
                    }
                }

                // Returning here skips the synchronous `completionBlock(false)` below.
                return
            }
        } else {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "profile")
        }

        // Reached when `baseURL` is null, which has already been logged as MALFORMED_URL. Also
        // reached when the profile is disabled, which calls back false without any analytics log.
        completionBlock(false)
    }

    companion object {
        /**
         * Built once for the class and shared by all calls.
         */
        private val profileAdapter: JsonAdapter<ProfileEndpointModel> =
            Moshi.Builder().build().adapter(ProfileEndpointModel::class.java)

        /**
         * `listenerID` receives the advertising id from `makeProfileCall`. The data gathering runs
         * on the IO dispatcher, and `blockCallback` runs on the Main dispatcher. An exception in
         * that work reports false with an empty map and a zero-length body.
         */
        internal fun constructHeadersAndBodyTask(
            listenerID: String?,
            limitAdTrackingStatus: Boolean,
            dataFormat: DataFormatEnum,
            blockCallback: (Boolean, Map<String, String>, ByteArray) -> Unit,
        ) {
            // A new scope is created on each call, and nothing holds or cancels it.
            val coroutineScope = CoroutineScope(Dispatchers.Main)
            coroutineScope.launch {
                try {
                    val (headers, body) = withContext(Dispatchers.IO) {
                        // Tries the first BuildConfig class, then the second, and finally falls
                        // back to "UNKNOWN".
                        val clientVersion = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
                            ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
                        val timeStamp = System.currentTimeMillis()
                        val gdprConsentValue: String = OblenoCoreManager.getGdprConsent().getRawValue()
                        val ccpaConsentValue = OblenoCoreManager.getCcpaConfig().stringValue()
                        val schemaVersion = 2
                        // A missing installation id is sent as an empty string in both the header
                        // and the body model.
                        val installationId = ZCManager.getInstallationId() ?: ""
                        // Formatted as "<versionName>:<versionCode>", or null when there is no
                        // application context.
                        val clientAppVersion = AdSDK.getApplicationContext()
                            ?.let { "${Utils.getPackageVersionName(it)}:${Utils.getPackageVersionCode(it)}" }

                        // The header map and `headerFieldsModel` carry the same values, so the
                        // HTTP headers and the serialized body agree on them.
                        val headers = mapOf(
                            "ListenerID" to (listenerID ?: ""),
                            "LimitAdTracking" to limitAdTrackingStatus.toString(),
                            "PlayerID" to (OblenoCoreManager.getPlayerId() ?: "UNKNOWN"),
                            "InstallationID" to installationId,
                            "SchemaVersion" to schemaVersion.toString(),
                            "ClientVersion" to clientVersion,
                            "Timestamp" to timeStamp.toString(),
                            "GDPRConsentValue" to gdprConsentValue,
                            "CCPAConsentValue" to ccpaConsentValue,
                            "Content-Type" to "application/json"
                        )

                        val headerFieldsModel = HeaderFieldsModel(
                            listenerID = listenerID ?: "",
                            limitAdTracking = limitAdTrackingStatus,
                            playerId = OblenoCoreManager.getPlayerId() ?: "UNKNOWN",
                            installationID = installationId,
                            schemaVersion = schemaVersion,
                            clientVersion = clientVersion,
                            timestamp = timeStamp,
                            privacyRegulations = PrivacyRegulationsModel(gdprConsentValue, ccpaConsentValue)
                        )

                        val sdkApplicationContext = AdSDK.getApplicationContext()
                        // Every `DeviceInfoCollector` call receives the possibly null application
                        // context.
                        val profileEndpointModel = ProfileEndpointModel(
                            headers = headerFieldsModel,
                            appBundleId = sdkApplicationContext?.packageName,
                            appVersion = clientAppVersion,
                            appName = null,
                            storage = DeviceInfoCollector.getStorageInfoModel(sdkApplicationContext),
                            batteryLevel = DeviceInfoCollector.getBatteryModel(sdkApplicationContext),
                            bluetooth = DeviceInfoCollector.getBluetoothModel(sdkApplicationContext),
                            wifi = DeviceInfoCollector.getWifiModel(sdkApplicationContext),
                            carrier = DeviceInfoCollector.getCarrierModel(sdkApplicationContext),
                            regionalData = DeviceInfoCollector.getLocaleModel(sdkApplicationContext),
                            brightness = DeviceInfoCollector.getBrightness(sdkApplicationContext),
                            deviceName = android.os.Build.DEVICE,
                            audiOutput = DeviceInfoCollector.getAudioOutput(sdkApplicationContext),
                            isMicrophoneAccessed = DeviceInfoCollector.getMicrophoneStatus(sdkApplicationContext),
                            deviceModel = android.os.Build.MODEL,
                            manufacturer = android.os.Build.MANUFACTURER,
                            board = android.os.Build.BOARD,
                            brand = android.os.Build.BRAND,
                            product = android.os.Build.PRODUCT,
                            osVersion = android.os.Build.VERSION.RELEASE,
                            sensorList = DeviceInfoCollector.getSensorModelList(sdkApplicationContext),
                            accelerationOrientation = null
                        )

                        // With PROTOBUF and a null `protoStructure`, the body is a zero-length
                        // array. Status is still true, so the POST is still sent.
                        val body = when (dataFormat) {
                            DataFormatEnum.JSON -> profileAdapter.toJson(profileEndpointModel)
                                .toByteArray(charset = Charsets.UTF_8)

                            DataFormatEnum.PROTOBUF -> profileEndpointModel.protoStructure?.toByteArray()
                                ?: "".toByteArray(charset = Charsets.UTF_8)
                        }

                        Pair(headers, body)
                    }
                    // The Pair from the IO block is destructured back into the header map and the
                    // body bytes.
                    blockCallback(true, headers, body)
                } catch (e: Exception) {
                    blockCallback(false, emptyMap(), ByteArray(0))
                }
            }
        }
    }
}
