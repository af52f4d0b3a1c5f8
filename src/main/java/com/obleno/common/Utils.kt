package com.obleno.common

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import com.obleno.common.exceptions.Not2xxHTTPStatusCodeException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

/** Helpers the SDK shares: HTTP calls, package and build information, copies. */
object Utils {

    enum class HttpMethodEnum(val rawValue: String) { GET("GET"), POST("POST") }

    /** Default timeout of an HTTP call, in milliseconds. */
    const val TIMEOUT = 60000

    /** Whether verification test scripts are added to ad sessions; off in the shipped SDK. */
    @JvmField
    var enablCylalixTesting = false

    /**
     * Calls the URL and returns the body with the response headers; throws
     * Not2xxHTTPStatusCodeException for a status outside 2xx and IOExceptions of the connection.
     */
    @JvmStatic
    fun synchronousApiCall(
        urlString: String,
        httpMethod: HttpMethodEnum,
        headers: Map<String, String?>?,
        body: ByteArray?,
        timeout: Int?
    ): Pair<String, Map<String, List<String>?>?>? {
        // Any URL scheme but http or https makes this cast fail.
        val connection = URL(urlString).openConnection() as HttpURLConnection
        // The finally block disconnects on success and on every throw, the status check included.
        try {
            connection.requestMethod = httpMethod.rawValue
            // A null timeout keeps HttpURLConnection's own defaults; TIMEOUT is not applied here.
            timeout?.let {
                connection.connectTimeout = it
                connection.readTimeout = it
            }
            // Set before the caller's headers, so a "User-Agent" entry in headers replaces it.
            connection.setRequestProperty("User-Agent", getDefaultUserAgent())
            // Null header values are skipped rather than sent empty.
            headers?.forEach { (key, value) -> if (value != null) connection.setRequestProperty(key, value) }
            if (body != null) {
                // doOutput must be set before the output stream is opened; a null body sends no
                // body.
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            // Reading the status sends the request and waits for the answer.
            val status = connection.responseCode
            // A non-2xx status, e.g. 404, throws before any body is read.
            if (status !in 200..299) throw Not2xxHTTPStatusCodeException(status)
            // The body is decoded as UTF-8 whatever charset the response declares.
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            // headerFields holds the status line under a null key; it is dropped here. The
            // function returns a pair or throws, never null.
            val responseHeaders = connection.headerFields.filterKeys { it != null }.mapValues { it.value as List<String>? }
            return Pair(text, responseHeaders)
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun getBuildVersionName(buildConfigClassName: String): String? = try {
        // Reads the static VERSION_NAME field by reflection; a missing class or field, or a
        // non-String value, gives null.
        Class.forName(buildConfigClassName).getField("VERSION_NAME").get(null) as? String
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    @JvmStatic
    fun getPackageVersionName(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    @JvmStatic
    fun getPackageVersionCode(context: Context): Long? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    @JvmStatic
    fun getAndroidSdkVersion(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun getDefaultUserAgent(): String = System.getProperty("http.agent") ?: ("Android " + Build.VERSION.RELEASE)

    /** Tap detection needs an accelerometer. */
    @JvmStatic
    fun isTapTapCapable(context: Context): Boolean {
        // No sensor service gives false.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return false
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
    }

    /**
     * The upper bound is exclusive: 0 to 2147483646.
     */
    @JvmStatic
    fun random(): Int = Random.nextInt(0, Int.MAX_VALUE)

    /** An 8-digit random number, as VAST's [CACHEBUSTING] asks. */
    @JvmStatic
    fun random8Digits(): String = Random.nextInt(10_000_000, 100_000_000).toString()

    @JvmStatic
    fun printStackTraceInString(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    /**
     * Content URIs ask the resolver, null without a context; others go by extension, e.g.
     * "clip.mp4" gives "video/mp4", none gives null.
     */
    @JvmStatic
    fun getMimeType(context: Context?, uri: Uri): String? =
        if (uri.scheme == "content") context?.contentResolver?.getType(uri)
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))

    /** A copy through Java serialization; null when the object can't be serialized. */
    @JvmStatic
    fun <T> deepCopy(obj: T?): T? {
        if (obj == null) return null
        return try {
            // toByteArray runs after use closes the ObjectOutputStream, whose close flushes its
            // buffered bytes.
            val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(obj) } }.toByteArray()
            @Suppress("UNCHECKED_CAST")
            ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as T }
        } catch (e: Exception) {
            // Any failure, e.g. NotSerializableException from one non-Serializable field, gives
            // null.
            null
        }
    }
}
