/*
 * Sends a self-declared report as a POST to the configured base URL's selfDeclared path, carrying
 * listener, player, installation, version, timestamp and consent values both as headers and in a
 * serialized body. Settings come in through initialize and later through ZCManager events, and
 * both paths go through applyConfig, which sets baseURL and the endpoint settings.
 * makeSelfDeclaredCall checks those settings and then has the companion build headers and body on
 * the IO dispatcher. The request is sent with URLDataTask, and the outcome goes to analytics and
 * the completion block. Call initialize before making calls, and call cleanup to detach the
 * listener.
 */
package com.obleno.obfuscated.tracking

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
import com.obleno.datacollector.config.ConfigSelfDeclared
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.SelfDeclaredEndpointModel
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SelfDeclaredCollector {

    /**
     * Inner so it can call applyConfig on its owning collector; every ZC event, whatever its type,
     * reapplies the config.
     */
    private inner class ZcConfigListener : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            // If the module entry is missing or of another type, a default ConfigDataCollector is
            // applied, so settings reset to defaults rather than keeping earlier values.
            val dataCollectorConfig = (zcConfig.modules[DataCollectorManager.moduleId] as? ConfigDataCollector) ?: ConfigDataCollector()
            applyConfig(dataCollectorConfig)
        }
    }

    /**
     * Stays null until applyConfig sets it; while null, every call fails with MALFORMED_URL.
     */
    internal var baseURL: String? = null

    /**
     * Initialise the object with a collector config. The object will be ready to collect data after
     * this call is made.
     */
    fun initialize(configDataCollector: ConfigDataCollector) {
        this.applyConfig(configDataCollector)
        // zcListener is already initialised here, because property initialisers run at
        // construction, before any method call.
        ZCManager.addListener(zcListener)
    }

    /**
     * Apply the config to the collector.
     */
    fun applyConfig(collector: ConfigDataCollector) {
        DefaultLogger.d("Collector", "self_declared enabled:${collector.enabled}")
        this.baseURL = collector.baseURL
        // This endpoint object, not the collector-level enabled flag logged above, is what
        // makeSelfDeclaredCall checks.
        this.zcConfigSelfDeclared = collector.endpoints.selfDeclared
    }

    fun cleanup() {
        // Only stops later updates; the last applied baseURL and endpoint settings stay in effect.
        ZCManager.removeListener(zcListener)
    }

    private val zcListener = ZcConfigListener()
    /**
     * Holds defaults until applyConfig replaces it.
     */
    internal var zcConfigSelfDeclared = ConfigSelfDeclared()

    fun makeCall(selfDeclaredUrlString: String, listenerID: String?, limitAdTracking: Boolean) {
        // Fire-and-forget: the empty block discards the success flag.
        makeSelfDeclaredCall(selfDeclaredUrlString, listenerID, limitAdTracking) {}
    }

    /**
     * Make a self-declared call
     *
     * @param selfDeclaredUrlString The URL of the content to make the self declared call on.
     * @param listenerID The listener ID, if available.  Can be `null`.
     * @param limitAdTracking If ad tracking is limited.
     * @param completionBlock The completion block to execute when complete.
     */
    internal fun makeSelfDeclaredCall(selfDeclaredUrlString: String, listenerID: String?, limitAdTracking: Boolean, completionBlock: (Boolean) -> Unit) {
        // Copied to a local so it smart-casts to non-null and cannot change if applyConfig runs
        // during this call.
        val baseUrl = baseURL
        if (baseUrl == null) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "selfDeclared")
            completionBlock(false)
            return
        }

        // A disabled endpoint reports false without logging an analytics error or start.
        if (!zcConfigSelfDeclared.enabled) {
            // Do nothing, collector disabled
            completionBlock(false)
            return
        }
        DataCollectorManager.analyticsLogStart("selfDeclared")

        // Fixup the base URL
        val finalBaseUrl = baseUrl.let {
            // Example: "host/api" becomes "host/api/", so the request goes to
            // "host/api/selfDeclared"; an empty base stays empty and yields just "selfDeclared".
            if (it.isNotEmpty() && it.last() != '/')
                "$it/"
            else
                it
        }

        // The callback runs on the main dispatcher after serialization finishes, so the request is
        // created from there.
        constructHeadersAndBodyTask(listenerID, limitAdTracking, selfDeclaredUrlString, zcConfigSelfDeclared.dataFormat) { success, headers, data ->
            if (!success) {
                // Reached only when serialization threw; the headers and body are then empty and
                // are not sent.
                DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "selfDeclared")
                completionBlock(false)
                return@constructHeadersAndBodyTask
            }

            // Generate the URL request
            URLDataTask(
                "${finalBaseUrl}selfDeclared",
                Utils.HttpMethodEnum.POST,
                headers = headers,
                body = data,
                timeout = 60_000

            ).execute { _, result ->
                if (result is ResultIO.Success) {
                    // Any ResultIO.Success counts as success, whatever its payload.
                    DataCollectorManager.analyticsLogFinish("selfDeclared")
                    completionBlock.invoke(true)
                } else {
                    // A failure that is not an SDKError is logged with a null error code.
                    val sdkError = result.failure as? SDKError
                    DataCollectorManager.analyticsLogError(sdkError?.sdkErrorCode, "selfDeclared")
                    completionBlock(false)
                }
            }
        }
    }

    companion object {
        /**
         * Built once and shared by every call to serialize the JSON form of the body.
         */
        private val selfDeclaredModelJsonAdapter = Moshi.Builder().build().adapter(SelfDeclaredEndpointModel::class.java)

        internal fun constructHeadersAndBodyTask(
            listenerID: String?,
            limitAdTracking: Boolean,
            selfDeclaredUrlString: String,
            dataFormat: DataFormatEnum,
            blockCallback: (Boolean, requestProperties: Map<String, String>, bodyData: ByteArray) -> Unit
        ) {
            // A new scope is created on each call and is not tied to any lifecycle, so this
            // returns at once and the callback comes later.
            CoroutineScope(Dispatchers.Main).launch {
                // Any exception thrown while building the values reaches the catch below, which
                // reports false with an empty map and an empty byte array.
                try {
                    val (headers, data) = withContext(Dispatchers.IO) {
                        // Tries the SDK build config first, then the core build config, then falls
                        // back to "UNKNOWN".
                        val clientVersion = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
                        val timestamp = System.currentTimeMillis()

                        val gdprConsentValue = OblenoCoreManager.gdprConsent.rawValue
                        val ccpaConsentValue = OblenoCoreManager.ccpaConfig.stringValue()

                        // A null listener ID becomes an empty string in both the headers and the
                        // body.
                        val listenerIDFallback = listenerID ?: ""

                        // Generate the headers
                        val headersValue = mapOf(
                            "ListenerID" to listenerIDFallback,
                            "LimitAdTracking" to limitAdTracking.toString(),
                            "PlayerID" to (OblenoCoreManager.playerId ?: "UNKNOWN"),
                            "InstallationID" to (ZCManager.installationId ?: ""),
                            "SchemaVersion" to "2",
                            "ClientVersion" to clientVersion,
                            "Timestamp" to timestamp.toString(),
                            "GDPRConsentValue" to gdprConsentValue,
                            "CCPAConsentValue" to ccpaConsentValue,
                            "Content-Type" to "application/json"
                        )

                        // Mirrors the header values with typed fields: schemaVersion as an Int,
                        // timestamp as a Long, and the consent values nested under
                        // privacyRegulations.
                        val headerFieldModel = HeaderFieldsModel(
                            listenerID = listenerIDFallback,
                            limitAdTracking = limitAdTracking,
                            playerID = OblenoCoreManager.playerId ?: "UNKNOWN",
                            installationID = ZCManager.installationId ?: "",
                            schemaVersion = 2,
                            clientVersion = clientVersion,
                            timestamp = timestamp,
                            privacyRegulations = PrivacyRegulationsModel(
                                gdprConsentValue = gdprConsentValue,
                                ccpaConsentValue = ccpaConsentValue
                            )
                        )

                        val selfDeclaredModel = SelfDeclaredEndpointModel(headerFieldModel, selfDeclaredUrlString)
                        val dataValue = when (dataFormat) {
                            DataFormatEnum.json -> selfDeclaredModelJsonAdapter.toJson(selfDeclaredModel).toByteArray(Charsets.UTF_8)
                            // If protoStructure is null, the body is empty but the callback still
                            // reports success.
                            DataFormatEnum.protobuf -> selfDeclaredModel.protoStructure?.toByteArray() ?: "".toByteArray(Charsets.UTF_8)
                        }

                        // Returned as a pair and destructured into headers and data above.
                        headersValue to dataValue
                    }
                    blockCallback.invoke(true, headers, data)
                } catch (_: Exception) {
                    // Report the failure with empty headers and body
                    blockCallback.invoke(false, emptyMap(), byteArrayOf())
                }
            }
        }
    }
}
