/*
 * Builds the ad request URL by merging the query of a configured server address with SDK, device,
 * consent and permission parameters, then hands the finished Uri to a callback. The
 * AdUrlBuilder.Builder checks that server and scheme are set and creates an AdUrlBuilder. buildUri
 * fills one Uri.Builder step by step, and its final steps run inside the advertising-ID callback
 * and, when a context exists, inside the listeners of a wearable capability lookup. Every path
 * ends in completeUriBuild, which builds the Uri, posts an event with it and calls the caller's
 * block.
 */
package com.obleno.obfuscated.urlbuilder

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build

import androidx.core.content.pm.PackageInfoCompat

import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.router.PSP
import com.ad.core.utils.common.PermissionUtils
import com.ad.core.utils.phone.Session
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.core.OblenoCoreManager
import com.obleno.core.adFetcher.OblenoAdZone
import com.obleno.core.adFetcher.PermissionsEncoder
import com.obleno.core.privacy.CCPAConfig
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.Wearable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.io.IOException
import java.util.Random

/**
 * Lets the request code pass a QueryParam instead of a raw key, so every key on the wire comes
 * from the enum's rawValue.
 */
private fun Uri.Builder.appendQueryParameter(queryParam: AdUrlBuilder.QueryParam, value: String): Uri.Builder {
    return appendQueryParameter(queryParam.rawValue, value)
}

/**
 * Holds one immutable request configuration. Each call to buildUri starts from a fresh
 * Uri.Builder, so one instance can build many URLs, each with its own timestamp and cache-buster.
 */
class AdUrlBuilder(
    val scheme: String = "",
    val zoneAlias: String? = null,
    val duration: Double? = null,
    val zones: Set<OblenoAdZone>? = null,
    val companionZones: String? = null,
    val tagsArray: String? = null,
    val referrer: String? = null,
    val server: String = "",
    val path: String? = null,
    val palNonce: String? = null,
    val tcfv2: String? = null
) {
    /**
     * Returns its result only through completionBlock, never by return value, because the
     * advertising ID and the wearable lookup arrive asynchronously. It can throw before any
     * callback when no player ID is set.
     */
    fun buildUri(completionBlock: (Uri) -> Unit) {
        val builder = Uri.Builder()
        // A server that starts with "http" is used as is. Otherwise the scheme, "://" and the
        // server are joined, so a bare host still parses with a scheme and authority.
        val encodedHost = if (server.startsWith("http") || server.startsWith("https")) server else "$scheme://$server"
        val uri = Uri.parse(encodedHost)

        // Collects the query pairs already in the server address, in order and keeping repeated
        // keys, so they can be re-added ahead of the SDK's own parameters.
        val encodedParams: List<Pair<String, String>> = uri.queryParameterNames.flatMap { key ->
            val values = uri.getQueryParameters(key)
            if (values.isNotEmpty()) {
                values.map { key to it }
            } else {
                emptyList()
            }
        }

        // Falls back to the configured scheme if the parsed address has none.
        builder.scheme(uri.scheme ?: scheme)
        builder.encodedAuthority(uri.encodedAuthority)
        uri.encodedFragment?.let(builder::encodedFragment)
        // The server address's own path wins. The configured path is used only when the address
        // has no path, and the leading slash is stripped because appendEncodedPath adds its own
        // separator.
        when (val encodedPath = uri.encodedPath) {
            null, "" -> if (path != null) builder.appendEncodedPath(path) else null
            else -> builder.appendEncodedPath(encodedPath.removePrefix("/"))
        }
        for ((key, value) in encodedParams) {
            builder.appendQueryParameter(key, value)
        }

        // GDPR
        OblenoCoreManager.gdprConsent.stringValue()?.let {
            builder.appendQueryParameter(QueryParam.GDPR, it)
        }
        // PAL_NONCE
        if (!palNonce.isNullOrEmpty()) {
            builder.appendQueryParameter(QueryParam.PAL_NONCE, palNonce)
        }
        // TAGS
        if (!tagsArray.isNullOrEmpty()) {
            builder.appendQueryParameter(QueryParam.TAGS_ARRAY, tagsArray)
        }
        // ZONEALIAS
        if (!zoneAlias.isNullOrEmpty()) {
            builder.appendQueryParameter(QueryParam.ZONE_ALIAS, zoneAlias)
        }
        // Sent on every request, regardless of whether any companion zones were given.
        builder.appendQueryParameter(QueryParam.COMPANION_ADS, "true")
        // REFERRER
        if (!referrer.isNullOrEmpty()) {
            builder.appendQueryParameter(QueryParam.REFERRER, referrer)
        }
        // COMPANION_ZONE
        if (!companionZones.isNullOrEmpty()) {
            builder.appendQueryParameter(QueryParam.COMPANION_ZONE, companionZones)
        }
        // Serialises the whole zone set as one JSON array value. A new Moshi instance is built on
        // each call.
        zones?.let {
            val moshi: Moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(Set::class.java, OblenoAdZone::class.java)
            try {
                val adapter: JsonAdapter<Set<OblenoAdZone>> = moshi.adapter(type)
                val jsonString = adapter.toJson(zones)
                // On an IOException or NullPointerException during serialisation the ZONES
                // parameter is simply left out and the build carries on.
                builder.appendQueryParameter(QueryParam.ZONES, jsonString)
            } catch (e: IOException) {
                // zones that cannot be serialized are left out
            } catch (e: NullPointerException) {
            }

        }
        if (!tcfv2.isNullOrEmpty()) {
            builder.appendQueryParameter(QueryParam.USERCONSENT_V2, tcfv2)
        }
        AdSDK.applicationContext?.let { context ->
            val permission = PermissionUtils.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            // Location is added only when fine location is granted. Among the enabled providers,
            // the last known fix with the smallest accuracy radius wins: with fixes at 30 m and 12
            // m, the 12 m one is sent. If no provider has a fix, both GPS parameters are omitted.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.let { locationManager ->
                    var bestLocation: Location? = null
                    val providers: List<String> = locationManager.getProviders(true)
                    for (provider in providers) {
                        val l = locationManager.getLastKnownLocation(provider) ?: continue
                        if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                            bestLocation = l
                        }
                    }
                    bestLocation?.let {
                        builder.appendQueryParameter(QueryParam.GPS_LAT, it.latitude.toString())
                        builder.appendQueryParameter(QueryParam.GPS_LONG, it.longitude.toString())
                    }
                }
            }
        }
        AdSDK.applicationContext?.let { context ->
            if (context.packageManager != null) {
                try {
                    val packageInfo: PackageInfo = context.packageManager
                        .getPackageInfo(context.packageName, 0)
                    val version: String? = packageInfo.versionName
                    // Joins versionName and the long version code with a colon, for example
                    // "2.1:45". A null versionName is concatenated as the text "null".
                    val toBeEncoded = version + ":" + PackageInfoCompat.getLongVersionCode(packageInfo)
                    builder.appendQueryParameter(QueryParam.APP_VERSION, toBeEncoded)
                } catch (e: PackageManager.NameNotFoundException) {
                    // If the app's own package cannot be found, the stack trace is printed and
                    // APP_VERSION is skipped.
                    e.printStackTrace()
                }
            }
        }

        // sdkVersion is recomputed on each read.
        builder.appendQueryParameter(QueryParam.SDK_VERSION, sdkVersion)
        builder.appendQueryParameter(QueryParam.TIMESTAMP, System.currentTimeMillis().toString())
        builder.appendQueryParameter(QueryParam.APP_PERMISSIONS, PermissionsEncoder.getOblenoPermissionsString())
        AdSDK.applicationContext?.let { context ->
            val calendarPermission = PermissionUtils.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
            // Unlike the parameters below, the calendar code is sent whatever its state, as one of
            // the characters produced by toPermissionCode.
            builder.appendQueryParameter(QueryParam.CALENDAR_PERMISSION, calendarPermission.toPermissionCode().toString())
        }

        // A missing player ID aborts the whole build by throwing, so completionBlock is never
        // called.
        val playerId = OblenoCoreManager.playerId
        if (playerId == null || builder.appendQueryParameter(QueryParam.PLAYER_ID, playerId) == null) {
            throw SDKError.buildSdkError(SDKError.SDKErrorCode.MISSING_PLAYER_ID)
        }

        // cb
        val randomizer = Random()
        val cache = randomizer.nextLong()
        // Seconds since the epoch, a dot, then a random remainder. Kotlin's % keeps the sign of
        // the dividend, so the remainder lies between -111110 and 111110. For example, 12345 ms
        // and nextLong 222223 give "12.1".
        val cb = "${System.currentTimeMillis() / 1000}.${cache % 111111}"
        builder.appendQueryParameter(QueryParam.CB, cb)
        // session ID
        builder.appendQueryParameter(QueryParam.SESSION_ID, Session.sessionId())

        // application state
        val appState = if (AdSDK.hasAProcessInForeground()) "fg" else "bg"
        // "fg" when any process of the SDK's host is in the foreground, otherwise "bg".
        builder.appendQueryParameter(QueryParam.APP_STATE, appState)

        // Permission params
        AdSDK.applicationContext?.let { context ->
            val micPermission = PermissionUtils.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            // Sent only when granted, so the value is always '1'. A denied permission is signalled
            // by the parameter being absent.
            if (micPermission == PackageManager.PERMISSION_GRANTED) {
                builder.appendQueryParameter(QueryParam.SPEECH, micPermission.toPermissionCode().toString())
            }
        }
        // Always '1', because the code is taken from the constant PERMISSION_GRANTED rather than
        // from a permission check.
        builder.appendQueryParameter(QueryParam.SDKIAD, PackageManager.PERMISSION_GRANTED.toPermissionCode().toString())
        AdSDK.applicationContext?.let { context ->
            val storagePermission = PermissionUtils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                builder.appendQueryParameter(QueryParam.PHOTO, storagePermission.toPermissionCode().toString())
            }
        }
        AdSDK.applicationContext?.let { context ->
            val telephonyExists = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            val callPermission = PermissionUtils.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
            // CALL and PASS are both added, only when the device reports a telephony feature and
            // CALL_PHONE is granted.
            if (callPermission == PackageManager.PERMISSION_GRANTED && telephonyExists) {
                builder.appendQueryParameter(QueryParam.CALL, callPermission.toPermissionCode().toString())

                builder.appendQueryParameter(QueryParam.PASS, callPermission.toPermissionCode().toString())
            }
        }
        AdSDK.applicationContext?.let { context ->
            val micRecordingPermission = PermissionUtils.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            if (micRecordingPermission == PackageManager.PERMISSION_GRANTED) {
                // Checks the same RECORD_AUDIO permission as SPEECH, so MIC and SPEECH are always
                // present or absent together.
                builder.appendQueryParameter(QueryParam.MIC, micRecordingPermission.toPermissionCode().toString())
            }
        }

        AdSDK.applicationContext?.let { context ->
            context.packageName?.let { bundleId ->
                builder.appendQueryParameter(QueryParam.BUNDLE_ID, bundleId)
            }
        }

        /* US Privacy String */
        if (OblenoCoreManager.ccpaConfig.stringValue() != CCPAConfig().stringValue()) {
            builder.appendQueryParameter(QueryParam.CCPA, OblenoCoreManager.ccpaConfig.stringValue())
        }

        AdSDK.applicationContext?.let { context ->
            builder.appendQueryParameter(QueryParam.TAP_TAP_CAPABILITY, Utils.isTapTapCapable(context).toString())
        }

        // Everything from here onward runs only once the advertising settings are delivered. The
        // URL is completed inside this callback.
        AdvertisementSettings.getAdvertisingSettingsWithIfaType { advertisingId: String, isLimitAdTrackingEnabled: Boolean, ifaType: AdvertisementSettings.AdIdSource ->
            builder.appendQueryParameter(QueryParam.LISTENER_ID, advertisingId)
            builder.appendQueryParameter(
                QueryParam.LIMIT_AD_TRACKING,
                if (isLimitAdTrackingEnabled) "1" else "0"
            )
            builder.appendQueryParameter(QueryParam.IFA_TYPE, ifaType.rawValue)

            // The ID is repeated under IFA only when it comes from the AMAZON_DEVICE source.
            // LISTENER_ID always carries it.
            if (ifaType == AdvertisementSettings.AdIdSource.AMAZON_DEVICE) {
                builder.appendQueryParameter(QueryParam.IFA, advertisingId)
            }

            // Asks the wearable API for reachable nodes that advertise "watch_client" before
            // finishing. Without an application context, the build finishes at once with no watch
            // parameters.
            AdSDK.applicationContext?.let { context ->
                val capabilityTask: Task<CapabilityInfo> = Wearable.getCapabilityClient(context)
                    .getCapability("watch_client", CapabilityClient.FILTER_REACHABLE)

                // A complete listener also fires for cancelled tasks. Returning early on cancel
                // keeps the URL from being completed twice, since the cancel listener finishes
                // that case.
                capabilityTask.addOnCompleteListener { task ->
                    // a cancelled lookup is finished by the cancel listener
                    if (task.isCanceled) return@addOnCompleteListener
                    // A failed lookup, a null result or an empty node set all count as no
                    // reachable watch, so WATCH_OPPORTUNITY becomes "0".
                    val watchReachable = task.isSuccessful && !task.result?.nodes.isNullOrEmpty()
                    builder.appendQueryParameter(QueryParam.WATCH_OPPORTUNITY, if (watchReachable) "1" else "0")
                    if (watchReachable) {
                        // The watch tap capability is added only when a watch is reachable. It
                        // reuses the phone's tap-capability check.
                        builder.appendQueryParameter(QueryParam.TAP_TAP_CAPABILITY_WATCH, Utils.isTapTapCapable(context).toString())
                    }
                    completeUriBuild(builder, isLimitAdTrackingEnabled, advertisingId, completionBlock)
                }

                capabilityTask.addOnCanceledListener {
                    builder.appendQueryParameter(QueryParam.WATCH_OPPORTUNITY, "0")
                    completeUriBuild(builder, isLimitAdTrackingEnabled, advertisingId, completionBlock)
                } ?: run {
                    completeUriBuild(builder, isLimitAdTrackingEnabled, advertisingId, completionBlock)
                }
            } ?: run {
                completeUriBuild(builder, isLimitAdTrackingEnabled, advertisingId, completionBlock)
            }
        }
    }

    /**
     * Builds the final Uri and reports it to the data-collector route through PSP, with the
     * limit-ad-tracking flag and the advertising ID when one is present. Only then does it pass
     * the Uri to the caller.
     */
    private fun completeUriBuild(
        builder: Uri.Builder,
        isLimitAdTrackingEnabled: Boolean,
        advertisingId: String?,
        completionBlock: (Uri) -> Unit
    ) {
        val resultUri = builder.build()

        // Send event to obleno-data-collector
        val d: MutableMap<String, Any> = mutableMapOf("uriString" to resultUri.toString(), "isLimitAdTrackingEnabled" to isLimitAdTrackingEnabled)
        if (advertisingId != null) {
            d["advertisingID"] = advertisingId
        }
        PSP.sendEvent(listOf("obleno-data-collector"), "obleno-core", "urlDecorate", d)

        completionBlock(resultUri)
    }

    /**
     * Collects the optional request fields through chained with-methods. Each one returns this
     * builder, so calls can be made in any order and a repeated call overwrites the earlier value.
     */
    class Builder {
        private var scheme: String = ""
        private var zoneAlias: String? = null
        private var zones: Set<OblenoAdZone>? = null
        private var companionZones: String? = null
        private var tagsArray: String? = null
        private var referrer: String? = null
        private var server: String = ""
        private var path: String? = null
        private var palNonce: String? = null
        private var userConsentV2: String? = null

        fun withScheme(schemeString: String) = apply { scheme = schemeString }
        fun withZoneAlias(zoneAlias: String?) = apply { this.zoneAlias = zoneAlias }
        fun withZones(zones: Set<OblenoAdZone>) = apply { this.zones = zones }
        fun withCompanionZones(companionZones: String?) = apply { this.companionZones = companionZones }
        fun withTagsArray(tagsArray: String?) = apply { this.tagsArray = tagsArray }
        fun withPalNonce(palNonce: String?) = apply { this.palNonce = palNonce }
        fun withReferrer(referrer: String?) = apply { this.referrer = referrer }
        fun withServer(server: String) = apply { this.server = server }
        fun withPath(pathString: String) = apply { path = pathString }
        fun withUserConsentV2(userConsentV2: String?) = apply { this.userConsentV2 = userConsentV2 }

        /**
         * Fails fast with an SDKError when the server or scheme is still empty. The server is
         * checked first, so if both are missing, MISSING_AD_SERVER is reported. All other fields
         * may stay null.
         */
        fun build(): AdUrlBuilder {
            if (server.isEmpty()) {
                throw SDKError.buildSdkError(SDKError.SDKErrorCode.MISSING_AD_SERVER)
            }
            if (scheme.isEmpty()) {
                throw SDKError.buildSdkError(SDKError.SDKErrorCode.MISSING_HTTP_SCHEME)
            }
            return AdUrlBuilder(
                scheme = scheme,
                zoneAlias = zoneAlias,
                zones = zones,
                companionZones = companionZones,
                tagsArray = tagsArray,
                referrer = referrer,
                server = server,
                path = path,
                palNonce = palNonce,
                tcfv2 = userConsentV2
            )
        }
    }

    /**
     * Maps a permission check result to one character: PERMISSION_GRANTED (0) gives '1',
     * PERMISSION_DENIED (-1) gives '0', 10001 gives 'N', and any other value gives 'C'.
     */
    fun Int.toPermissionCode(): Char {
        return when (this) {
            PackageManager.PERMISSION_GRANTED -> '1'
            PackageManager.PERMISSION_DENIED -> '0'
            10001 -> 'N'
            else -> 'C'
        }
    }



    /**
     * Each entry's rawValue is the exact query key written to the URL. Renaming an entry is
     * harmless, but changing a rawValue changes the request.
     */
    enum class QueryParam(val rawValue: String) {
        ZONE_ALIAS("aw_0_1st.zonealias"),
        COMPANION_ZONE("aw_0_1st.companionzones"),
        REFERRER("aw_0_1st.referrer"),
        TAGS_ARRAY("tagsArray"),
        PAL_NONCE("aw_0_1st.nonce"),
        SESSION_ID("aw_0_1st.sessionid"),
        CB("aw_0_1st.cb"),
        SDK_VERSION("aw_0_1st.version"),
        LISTENER_ID("aw_0_awz.listenerid"),
        IFA("aw_0_1st.ifa"),
        IFA_TYPE("aw_0_1st.ifaType"),
        APP_VERSION("aw_0_awz.appVers"),
        LIMIT_AD_TRACKING("aw_0_req.lmt"),
        PLAYER_ID("aw_0_1st.playerId"),
        TIMESTAMP("aw_0_1st.ts"),
        GDPR("aw_0_req.gdpr"),
        USERCONSENT_V2("aw_0_req.userConsentV2"),
        CCPA("us_privacy"),
        APP_PERMISSIONS("aw_0_req.permissions"),
        CALENDAR_PERMISSION("calendar"),
        GPS_LAT("aw_0_1st.gpslat"),
        GPS_LONG("aw_0_1st.gpslong"),
        SUPPORT_STATUS("aw_0_1st.suppstatus"),
        BUNDLE_ID("aw_0_req.bundleId"),
        COMPANION_ADS("companionAds"),
        ZONES("aw_0_1st.adEvents"),
        SPEECH("speech"),
        SDKIAD("sdkiad"),
        CALL("call"),
        PASS("pkpass"),
        MIC("mic"),
        PHOTO("photoLib"),
        SKIP_AD("aw_0_ais.skipad"),
        WATCH_OPPORTUNITY("aw_0_req.wopp"),
        TAP_TAP_CAPABILITY("aw_0_req.tapOpp"),
        TAP_TAP_CAPABILITY_WATCH("aw_0_req.tapWOpp"),
        APP_STATE("aw_0_req.appState"),
    }

    companion object {
        /**
         * Tries two BuildConfig lookups in order and falls back to "7.5.0". It then appends
         * ":android" and the API level, so with both lookups null on API 33 the value is
         * "7.5.0:android33".
         */
        val sdkVersion: String
            get() = (Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "7.5.0") + ":android" + Build.VERSION.SDK_INT
    }
}
