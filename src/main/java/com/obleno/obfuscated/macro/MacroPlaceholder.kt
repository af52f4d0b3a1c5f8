/*
 * Lists the macro placeholder tokens, each with its bracketed text, and produces a substitution
 * value for each one. A caller first turns token text into a placeholder with fromString, then
 * asks contextGeneratedValue for its value. That value comes from the MacroContext when the field
 * is set, and otherwise from SDK-wide state, device build information or a generated default.
 * Placeholders that have no case of their own give null.
 */
package com.obleno.obfuscated.macro

import android.os.Build
import com.ad.core.AdSDK
import com.ad.core.adFetcher.model.Ad
import com.ad.core.macro.MacroContext
import com.ad.core.macro.ServerSide
import com.ad.core.macro.VASTVersion
import com.obleno.common.AdPlayer
import com.obleno.common.Utils
import java.util.Date

/**
 * describes expected format of macro placeholders
 * as in VAST spec (section Macros)
 */
enum class MacroPlaceholder(val rawValue: String) {
    TIMESTAMP("[TIMESTAMP]"),
    CACHE_BUSTING("[CACHEBUSTING]"),
    CONTENT_PLAYHEAD("[CONTENTPLAYHEAD]"),
    MEDIA_PLAYHEAD("[MEDIAPLAYHEAD]"),
    BREAK_POSITION("[BREAKPOSITION]"),
    BLOCKED_AD_CATEGORIES("[BLOCKEDADCATEGORIES]"),
    AD_CATEGORIES("[ADCATEGORIES]"),
    AD_COUNT("[ADCOUNT]"),
    TRANSACTION_ID("[TRANSACTIONID]"),
    PLACEMENT_TYPE("[PLACEMENTTYPE]"),
    AD_TYPE("[ADTYPE]"),
    UNIVERSAL_AD_ID("[UNIVERSALADID]"),
    BREAKMAXDURATION("[BREAKMAXDURATION]"),
    BREAKMINDURATION("[BREAKMINDURATION]"),
    BREAKMAXADS("[BREAKMAXADS]"),
    BREAKMINADLENGTH("[BREAKMINADLENGTH]"),
    BREAKMAXADLENGTH("[BREAKMAXADLENGTH]"),
    IFA("[IFA]"),
    IFA_TYPE("[IFATYPE]"),
    CLIENT_UA("[CLIENTUA]"),
    SERVER_UA("[SERVERUA]"),
    DEVICE_UA("[DEVICEUA]"),
    SERVER_SIDE("[SERVERSIDE]"),
    DEVICE_IP("[DEVICEIP]"),
    LAT_LONG("[LATLONG]"),
    DOMAIN("[DOMAIN]"),
    PAGE_URL("[PAGEURL]"),
    APP_BUNDLE("[APPBUNDLE]"),
    VAST_VERSIONS("[VASTVERSIONS]"),
    API_FRAMEWORKS("[APIFRAMEWORKS]"),
    EXTENSIONS("[EXTENSIONS]"),
    VERIFICATION_VENDORS("[VERIFICATIONVENDORS]"),
    OMID_PARTNER("[OMIDPARTNER]"),
    MEDIA_MIME("[MEDIAMIME]"),
    PLAYER_CAPABILITIES("[PLAYERCAPABILITIES]"),
    CLICK_TYPE("[CLICKTYPE]"),
    PLAYER_STATE("[PLAYERSTATE]"),
    INVENTORY_STATE("[INVENTORYSTATE]"),
    PLAYER_SIZE("[PLAYERSIZE]"),
    AD_PLAYHEAD("[ADPLAYHEAD]"),
    ASSET_URI("[ASSETURI]"),
    CONTENT_ID("[CONTENTID]"),
    CONTENT_URI("[CONTENTURI]"),
    POD_SEQUENCE("[PODSEQUENCE]"),
    AD_SERVING_ID("[ADSERVINGID]"),
    CLICK_POS("[CLICKPOS]"),
    ERROR_CODE("[ERRORCODE]"),
    REASON("[REASON]"),
    LIMIT_AD_TRACKING("[LIMITADTRACKING]"),
    REGULATIONS("[REGULATIONS]"),
    GDPR_CONSENT("[GDPRCONSENT]");


    /**
     *  generates the value of this placeholder from the given context,
     *  falling back to SDK-wide defaults; null for placeholders without a generated value
     */
    fun contextGeneratedValue(context: MacroContext?): Any? {
        // Tracking counts as limited unless a context says otherwise, so a null context or a null
        // limitAdTracking both give true.
        val notAllowed = context?.limitAdTracking ?: true
        return when(this) {
            // When tracking is limited the result is always "-2", even if the context holds an
            // IFA; otherwise a missing IFA gives "-1".
            IFA -> if (notAllowed) "-2" else context?.ifa ?: "-1"
            IFA_TYPE -> context?.ifaType ?: "aaid"
            // Without a client UA in the context, one is built from the integrator's content
            // player, and a missing player gives "unknown".
            CLIENT_UA -> context?.clientUA ?: getClientUA(AdSDK.integratorContext?.contentPlayer)
            DEVICE_UA -> context?.deviceUA ?: getDeviceUA()
            SERVER_SIDE -> context?.serverSide ?: ServerSide.CLIENT_WITHOUT_SERVER_INTERMEDIARY
            // When the context has no value, Utils.random8Digits supplies one on each call.
            CACHE_BUSTING -> context?.cacheBusting ?: Utils.random8Digits()
            APP_BUNDLE -> context?.appBundle ?: AdSDK.applicationContext?.packageName
            // Falls back twice, first to the integrator context and then to AUDIO, so this case
            // never yields null.
            AD_TYPE -> context?.adType ?: AdSDK.integratorContext?.adType ?: Ad.AdType.AUDIO
            // Has no fallback, so the result is null when the context or its count is absent.
            AD_COUNT -> context?.adCount
            VAST_VERSIONS -> context?.vastVersions ?: VASTVersion.supported()
            AD_SERVING_ID -> context?.adServingId
            TIMESTAMP -> context?.timestamp ?: Date()
            BLOCKED_AD_CATEGORIES -> context?.blockedAdCategories ?: ""
            // Reads the same flag as IFA, so the two cases agree, and it gives "1" when no context
            // is passed.
            LIMIT_AD_TRACKING -> if(notAllowed) "1" else "0"
            TRANSACTION_ID -> context?.transactionId
            PLAYER_CAPABILITIES -> context?.playerCapabilities ?: ""
            PLAYER_STATE -> context?.playerState ?: ""
            MEDIA_PLAYHEAD -> context?.mediaPlayHead
            CONTENT_PLAYHEAD -> context?.contentPlayHead
            AD_PLAYHEAD -> context?.adPlayHead
            ERROR_CODE -> context?.errorCode
            // Can still be null when neither the context nor the integrator context has a break
            // position.
            BREAK_POSITION -> context?.breakPosition ?: AdSDK.integratorContext?.breakPosition
            ASSET_URI -> context?.assetUri
            else -> null
        }
    }

    internal companion object {
        fun fromString(string: String): MacroPlaceholder? {
            MacroPlaceholder.values().forEach {
                // Matching ignores case but needs the brackets, so "[timestamp]" finds TIMESTAMP
                // while "TIMESTAMP" gives null.
                if (it.rawValue.compareTo(string, true) == 0) {
                    return it
                }
            }
            return null
        }

        /**
         * concat(player name, "/", player version, " ", host app package name, "/", host app version)
         */
        internal  fun getClientUA(player: AdPlayer?): String {
            // A null player returns at once, without reading the application context.
            if (player == null) {
                return "unknown"
            }
            val appPackageName = AdSDK.applicationContext?.packageName ?: "unknown"
            val appVersion = AdSDK.applicationContext?.let { Utils.getPackageVersionName(it) } ?: "unknown"
            // For example, player "P" version "2" in app "a.b" version "1.0" gives "P/2 a.b/1.0".
            return player.name + "/" + player.version + " " + appPackageName + "/" + appVersion
        }

        /**
         * For example, manufacturer "X", model "Y" and release "14" give "X Y/14".
         */
        internal fun getDeviceUA() = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE
    }
}
