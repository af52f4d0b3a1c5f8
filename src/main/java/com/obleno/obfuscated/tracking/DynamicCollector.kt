/*
 * Records accelerometer and gyroscope samples during a configured window and uploads them in
 * batches to the dynamic endpoint. A fixed-rate task on a single-thread executor starts each cycle
 * by registering the sensor listeners. A one-shot task ends the cycle after the collect duration
 * and flushes whatever was buffered. Sensor callbacks append to two lists under the instance lock,
 * and sendData copies and clears them. makeDynamicCall then fetches advertising settings, and the
 * companion builds headers and a JSON or protobuf body off the main thread. initialize must run
 * before collection can start, cleanup tears it down, and configuration pushes arrive through the
 * registered listener.
 */
package com.obleno.obfuscated.tracking

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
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
import com.obleno.datacollector.config.ConfigDynamic
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.DynamicEndpointModel
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.SensorDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Class responsible for sending dynamic data to the Dynamic endpoint.
 * This class is used internally in tracking, don't use it directly.
 */
internal class DynamicCollector {

    /**
     * Base URL of the dynamic endpoint, taken from the data collector config.
     */
    internal var baseURL: String? = null

    private var executor: ScheduledThreadPoolExecutor? = null // Timer used to collect/cycle sensor data.
    /**
     * Handle of the fixed-rate task that runs cycleWork; it is cancelled and replaced whenever the
     * schedule is rebuilt.
     */
    private var cycleFuture: ScheduledFuture<*>? = null
    private var collectFuture: ScheduledFuture<*>? = null // Timer used to collect data within a cycle.
    private var activelyCollecting = false // Are we in the middle of a data collection—attempts to prevent overlapping collections.
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null // Accelerometer sensor
    private var gyroscope: Sensor? = null // Gyroscope sensor
    /**
     * Start time of the current batch, passed to sendData as the batch time. It is set when a
     * cycle begins and after each flush, and is null while idle, when a full buffer is cleared
     * without being sent.
     */
    private var lastSendTime: Long? = null
    /**
     * Replaced wholesale by updateConfig; the sensor listeners, cycleWork and
     * AdvertisingSettingsCallback read it when they run, not when their work was scheduled.
     */
    internal var zcConfigDynamic: ConfigDynamic = ConfigDynamic() // Dynamic collection config as last received.

    private val zcListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            val dataCollectorRaw = zcConfig.modules[DataCollectorManager.moduleId]
            // A missing or differently typed module entry falls back to a default
            // ConfigDataCollector, so every config event still goes through updateConfig as a
            // non-initial update.
            val dataCollectorConfig = dataCollectorRaw as? ConfigDataCollector ?: ConfigDataCollector()
            updateConfig(false, dataCollectorConfig)
        }
    }

    /**
     * Pending samples, guarded by the DynamicCollector instance lock, which sendData and
     * setActivelyCollecting also take.
     */
    private var accDataList: MutableList<SensorDataModel> = mutableListOf()
    private var gyroDataList: MutableList<SensorDataModel> = mutableListOf()

    private val accelerometerListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null && event.values.size >= 3) {
                // The background flag is the inverse of the foreground check, so it is true when
                // no app process is in the foreground. This local shadows the incoming event from
                // here on.
                val event = SensorDataModel(
                    event.values[0].toDouble(),
                    event.values[1].toDouble(),
                    event.values[2].toDouble(),
                    event.timestamp,
                    AdSDK.hasAProcessInForeground().not(),
                    event.accuracy
                )
                synchronized(this@DynamicCollector) {
                    accDataList.add(event)
                    // Reaching the limit in either list flushes both together: with a limit of
                    // 100, 100 accelerometer and 70 gyroscope samples are sent as one batch.
                    // sendData takes this same lock again, which synchronized allows.
                    if (accDataList.size >= zcConfigDynamic.maxUploadSamplesCount) {
                        lastSendTime?.let { sendData(it) }
                        // The next batch is timed from now; the clears below empty the lists even
                        // when lastSendTime was null and nothing was sent.
                        lastSendTime = System.currentTimeMillis()
                        accDataList.clear()
                        gyroDataList.clear()
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }
    }

    // Gyroscope sensor listener.
    private val gyroscopeListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null && event.values.size >= 3) {
                val event = SensorDataModel(
                    event.values[0].toDouble(),
                    event.values[1].toDouble(),
                    event.values[2].toDouble(),
                    event.timestamp,
                    AdSDK.hasAProcessInForeground().not(),
                    event.accuracy
                )
                synchronized(this@DynamicCollector) {
                    gyroDataList.add(event)
                    // Same flush rule as the accelerometer listener, triggered by the gyroscope
                    // count.
                    if (gyroDataList.size >= zcConfigDynamic.maxUploadSamplesCount) {
                        lastSendTime?.let { sendData(it) }
                        lastSendTime = System.currentTimeMillis()
                        accDataList.clear()
                        gyroDataList.clear()
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }
    };

    /* initialize() - Initializes the dynamic data collector.  Must call this method in order to enable sensor reading. */
    @Suppress("unused")
    internal fun initialize(dataCollectorConfig: ConfigDataCollector) {
        // Setup collection sensors.
        val context = AdSDK.applicationContext
        // A missing context or sensor service leaves these null, and the sensor calls below are
        // then skipped through safe calls; getDefaultSensor returns null for absent hardware.
        sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

        // Schedule cycle-task if enabled.
        executor?.shutdownNow() //Restart Executor to clear any tasks left over from before.
        // One worker thread runs both the cycle task and the stop task, so they never run at the
        // same time.
        executor = ScheduledThreadPoolExecutor(1)

        // The initial update schedules the cycle when enabled; the listener is added afterwards,
        // so config events only arrive once the executor exists.
        updateConfig(true, dataCollectorConfig)
        ZCManager.addListener(zcListener)
    }

    internal fun cleanup() {
        // Removing the listener first keeps later config events from rescheduling work while
        // teardown runs.
        ZCManager.removeListener(zcListener)

        cycleFuture?.cancel(true)
        cycleFuture = null
        collectFuture?.cancel(true)
        collectFuture = null
        // Deactivating unregisters the sensors and sends any buffered samples before the executor
        // is shut down.
        synchronized(this.activelyCollecting) {
            setActivelyCollecting(false)
        }
        executor?.shutdownNow()
        executor = null
        accelerometer = null
        gyroscope = null
        sensorManager = null
    }

    internal fun isActivelyCollecting(): Boolean {
        // Read without locking.
        return this.activelyCollecting
    }

    internal fun makeDynamicCall(time: Long, accelDataList: List<SensorDataModel>, gyroDataList: List<SensorDataModel>, completionBlock: (Boolean) -> Unit) {
        val baseURL = baseURL
        // Nothing is sent when the URL is missing or dynamic collection is disabled; only a
        // missing URL is logged as an error, and the completion then receives false.
        if (baseURL != null && zcConfigDynamic.enabled) {
            DataCollectorManager.analyticsLogStart("dynamic")
            var baseURLWithSlash = baseURL

            //Append final slash if necessary
            if (baseURL.isNotEmpty() && baseURL.last() != '/') {
                // For example "host/api" becomes "host/api/"; an empty base is left as it is.
                baseURLWithSlash = "$baseURLWithSlash/"
            }

            // Get Advertising ID
            AdvertisementSettings.getAdvertisingSettings(AdvertisingSettingsCallback(baseURLWithSlash, time, accelDataList, gyroDataList, completionBlock))
        } else {
            if (baseURL == null) {
                DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "dynamic")
            }
            completionBlock(false)
        }
    }

    /**
     * Receives the advertising ID and limit-tracking flag and continues the upload. It reads
     * dataFormat from zcConfigDynamic when invoked, so a config change in between decides the body
     * format.
     */
    internal inner class AdvertisingSettingsCallback(val urlString: String,
                                                     private val time: Long,
                                                     private val accelDataList: List<SensorDataModel>,
                                                     private val gyroDataList: List<SensorDataModel>,
                                                     val completionBlock: (Boolean) -> Unit) :
        Function2<String?, Boolean, Unit> {
        override fun invoke(advertisingID: String?, limitAdTracking: Boolean) {
            constructHeadersAndBodyTask(advertisingID, limitAdTracking, time, accelDataList, gyroDataList, zcConfigDynamic.dataFormat, ResultCallback(this))
        }
    }

    /**
     * Completion used by sendData, whose callers do not wait on the upload result.
     */
    private object ResultIgnoringCallback: Function1<Boolean, Unit> {
        override fun invoke(success: Boolean) {
        }
    }

    /**
     * fun sendData() - sends the accelerometer and gyroscope data arrays out to the network...
     */
    internal fun sendData(position: Long)
    {
        val copyAccel: List<SensorDataModel>
        val copyGyro: List<SensorDataModel>

        // Copying and clearing under the lock lets sensor callbacks keep filling fresh lists while
        // the upload proceeds outside it.
        synchronized(this) {
            copyAccel = accDataList.toList()
            copyGyro = gyroDataList.toList()
            accDataList.clear()
            gyroDataList.clear()
        }

        // Make sure we actually have data first!
        if (copyAccel.size > 0 || copyGyro.size > 0) {
                // position becomes the time field of the uploaded model.
                makeDynamicCall(position, copyAccel, copyGyro, ResultIgnoringCallback)
        }
    }

    /* updateConfig() - Sets the dynamic collection data config parameters. */
    private fun updateConfig(initializing: Boolean, dataCollectorConfig: ConfigDataCollector) {
        DefaultLogger.d("Collector", "dynamic enabled:" + dataCollectorConfig.enabled.toString())

        // baseURL is updated on every call, even when the dynamic settings are unchanged.
        baseURL = dataCollectorConfig.baseURL

        // Reset the cycle task if the dynamic config changed.
        var schedule = initializing
        val dynamicData = dataCollectorConfig.endpoints.dynamic
        // Any difference in enabled, sample limit, duration, interval or either sensor setting
        // stops the schedule and the current collection. Because the new config is assigned only
        // afterwards, that flush runs under the old config.
        if (schedule.not() && (zcConfigDynamic.enabled != dynamicData.enabled || zcConfigDynamic.maxUploadSamplesCount != dynamicData.maxUploadSamplesCount ||
            zcConfigDynamic.collectDuration != dynamicData.collectDuration ||
            zcConfigDynamic.cycleInterval != dynamicData.cycleInterval ||
            zcConfigDynamic.accelerometer != dynamicData.accelerometer ||
            zcConfigDynamic.gyroscope != dynamicData.gyroscope)) {
            schedule = true
            cycleFuture?.cancel(false)
            cycleFuture = null
            collectFuture?.cancel(false)
            collectFuture = null
            synchronized(this.activelyCollecting) {
                setActivelyCollecting(false)
            }
        }

        // Save off settings.
        this.zcConfigDynamic = dataCollectorConfig.endpoints.dynamic
        // Scheduling needs an initial or changed config, enabled collection and at least one
        // nonzero sensor frequency; otherwise a schedule cancelled above stays off.
        if (schedule && this.zcConfigDynamic.enabled) {
            if (this.zcConfigDynamic.accelerometer.frequency != 0 || this.zcConfigDynamic.gyroscope.frequency != 0) {
                cycleFuture?.cancel(false)
                // The first cycle starts immediately; with cycleInterval 60 the period is 60000
                // ms, and scheduleAtFixedRate rejects a period of zero or less. With no executor,
                // before initialize or after cleanup, nothing is scheduled.
                cycleFuture = executor?.scheduleAtFixedRate({ cycleWork() }, 0, (this.zcConfigDynamic.cycleInterval*1000).toLong(), TimeUnit.MILLISECONDS)
            }
        }
    }

    /* cycleWork() - Starts a collection and schedules its end after the collect duration. */
    private fun cycleWork() {
        synchronized(this.activelyCollecting) {
            // Starting a cycle restarts batch timing even when collection was already active.
            lastSendTime = System.currentTimeMillis()
            setActivelyCollecting(true)
        }
        // A still-pending stop is cancelled, so collection ends collectDuration seconds after the
        // latest cycle start.
        collectFuture?.cancel(false)
        // With collectDuration 10, collection stops 10000 ms after the cycle began.
        collectFuture = executor?.schedule(Runnable {
            synchronized(this.activelyCollecting) {
                setActivelyCollecting(false)
            }
        }, (zcConfigDynamic.collectDuration * 1000).toLong(), TimeUnit.MILLISECONDS)
    }

    /* setActivelyCollecting() - Turns data collection on or off. */
    private fun setActivelyCollecting(active: Boolean) {

        // Bail if not a change.
        if (active == activelyCollecting) {
            // A repeated value does nothing, so a cycle that starts while already collecting does
            // not register the listeners twice.
            return
        }

        activelyCollecting = active
        if (activelyCollecting) {

            // Only activate if collection is enabled—need to check here because cycle can be running when disabled (but not active).
            if (!zcConfigDynamic.enabled) {
                activelyCollecting = false
                return
            }


            if (zcConfigDynamic.accelerometer.frequency != 0) {
                // The sampling period is in microseconds: a frequency of 50 gives 20000. A zero
                // frequency leaves that sensor unregistered and avoids dividing by zero.
                sensorManager?.registerListener(accelerometerListener, accelerometer, 1000000 / zcConfigDynamic.accelerometer.frequency);
            }
            if (zcConfigDynamic.gyroscope.frequency != 0) {
                sensorManager?.registerListener(gyroscopeListener, gyroscope, 1000000 / zcConfigDynamic.gyroscope.frequency)
            }



        } else {

            // Try to deactivate if currently active.
            sensorManager?.unregisterListener(accelerometerListener)
            sensorManager?.unregisterListener(gyroscopeListener)
            // Buffered samples are sent, stamped with the batch start, before the batch timer is
            // cleared.
            lastSendTime?.let { sendData(it) }
            lastSendTime = null

            // Discard any remaining samples.
            synchronized(this) {
                // Any samples still present here are dropped.
                accDataList.clear()
                gyroDataList.clear()
            }
        }
    }

    companion object {
        /**
         * Sent both as a string header and as a field of the model headers.
         */
        private const val SCHEMA_VERSION = 2

        /**
         * Built once and shared by every upload.
         */
        val dynamicModelJsonAdapter: JsonAdapter<DynamicEndpointModel> = Moshi.Builder().build().adapter(
            DynamicEndpointModel::class.java)

        internal fun constructHeadersAndBodyTask(
            advertisingID: String?,
            limitAdTracking: Boolean,
            time: Long,
            accelDataList: List<SensorDataModel>,
            gyroDataList: List<SensorDataModel>,
            dataFormat: DataFormatEnum,
            blockCallback: (Boolean, Map<String, String>?, ByteArray?) -> Unit
        ) {
            // Each call launches on a new main-dispatcher scope; building happens on the IO
            // dispatcher, and blockCallback runs back on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val bgResult = withContext(Dispatchers.IO) {
                        // Uses the version name from the first of the two BuildConfig classes that
                        // yields one, else "UNKNOWN".
                        val clientVersion: String = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
                        // One timestamp feeds both the header map and the model headers, so they
                        // agree.
                        val timestamp: Long = System.currentTimeMillis()
                        val gdprRawValue: String = OblenoCoreManager.gdprConsent.rawValue
                        val ccpaValue: String = OblenoCoreManager.ccpaConfig.stringValue()

                        // The header map mirrors the model's header fields as strings; missing IDs
                        // become empty strings, and a missing player ID becomes "UNKNOWN".
                        val headersMapped = mapOf(
                            "ListenerID" to (advertisingID ?: ""),
                            "LimitAdTracking" to limitAdTracking.toString(),
                            "PlayerID" to (OblenoCoreManager.playerId ?: "UNKNOWN"),
                            "InstallationID" to (ZCManager.installationId ?: ""),
                            "SchemaVersion" to SCHEMA_VERSION.toString(),
                            "ClientVersion" to clientVersion,
                            "Timestamp" to timestamp.toString(),
                            "GDPRConsentValue" to gdprRawValue,
                            "CCPAConsentValue" to ccpaValue,
                            "Content-Type" to "application/json"
                        )

                        val headers = HeaderFieldsModel(
                            advertisingID ?: "",
                            limitAdTracking,
                            OblenoCoreManager.playerId ?: "UNKNOWN",
                            ZCManager.installationId ?: "",
                            SCHEMA_VERSION,
                            clientVersion,
                            timestamp,
                            PrivacyRegulationsModel(gdprRawValue, ccpaValue)
                        )


                        // time is the batch start taken from lastSendTime, distinct from the
                        // header timestamp of when the request was built.
                        val model = DynamicEndpointModel(headers, time, accelDataList, gyroDataList)

                        val body = when(dataFormat) {
                            // A missing protobuf structure yields an empty body instead of an
                            // error.
                            DataFormatEnum.PBUF -> model.protoStructure?.toByteArray() ?: "".toByteArray()
                            DataFormatEnum.JSON -> dynamicModelJsonAdapter.toJson(model).toByteArray()
                        }

                        headersMapped to body
                    }
                    blockCallback(true, bgResult.first, bgResult.second)

                } catch (e: Exception) {
                    // Any exception while building reports failure with empty headers and an empty
                    // body.
                    blockCallback(false, emptyMap(), byteArrayOf())
                }
            }
        }
    }
}
