/*
 * Classifies the device's active network into a connection tier, each with a label, an average
 * download speed and a preferred video resolution. The companion function reads the active
 * network's capabilities from ConnectivityManager and returns WIFI for Wi-Fi transport. For
 * cellular transport it refines the tier from TelephonyManager's data network type. Cases it
 * cannot resolve fall back to CELLULAR or UNKNOWN.
 */
package com.ad.core.utils.phone

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import com.ad.core.utils.common.PermissionUtils

/**
 * Speeds are written as multiples of 1024; for example, CEL_3G is 226 * 1024 = 231,424.
 */
enum class InternetConnectionType(
        val rawValue: String,
        val averageDownloadSpeed: Int,
        val preferredVideoResolution: Int // Assuming resolution as single value like 1080p, 720p
) {
    CEL_2G("2G", 4 * 1024, 360),
    CEL_2_5G("2.5G", 40 * 1024, 360),
    CEL_2_75G("2.75G", 175 * 1024, 360),
    CEL_3G("3G", 226 * 1024, 480),
    CEL_3_5G("3.5G", 650 * 1024, 480),
    CEL_3_55G("3.55G", 1024 * 1024, 480),
    CEL_3_6G("3.6G", 1620 * 1024, 480),
    CEL_3_75G("3.75G", 11468 * 1024, 720),
    WIFI("Wifi", 16 * 1024 * 1024, 720), // Wifi capable for 720p
    CEL_4G("4G", 25 * 1024 * 1024, 1080), // Min 4G capable for 1080p
    CEL_5G("5G", 300 * 1024 * 1024, 2040), // Min 5G capable for 2K resolution
    /**
     * CELLULAR and UNKNOWN reuse WIFI's speed and resolution, so unresolved connections get the
     * same values as Wi-Fi.
     */
    CELLULAR("Cellular", 16 * 1024 * 1024, 720), // Assuming cellular data
    UNKNOWN("Unknown", 16 * 1024 * 1024, 720); // Default to a basic speed and resolution

    companion object {
        /**
         * The lint warning is suppressed because READ_PHONE_STATE is checked at runtime before
         * dataNetworkType is read.
         */
        @SuppressLint("MissingPermission")
        fun getCurrentInternetConnectionType(context: Context): InternetConnectionType {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return UNKNOWN
            val network = connectivityManager.activeNetwork
            // With no active network, this lookup yields null and the result is UNKNOWN.
            val capabilities = connectivityManager.getNetworkCapabilities(network)
                    ?: return UNKNOWN
            return when {
                // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular
                // transports is classed as WIFI.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    // Reading dataNetworkType needs API level N and the READ_PHONE_STATE grant;
                    // without either, a cellular network stays the generic CELLULAR tier.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            val telephonyManager =
                                    context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                            // A missing TelephonyManager gives a null type, which matches no
                            // constant and ends as CELLULAR.
                            when (telephonyManager?.dataNetworkType) {
                                TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_CDMA -> CEL_2G
                                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_1xRTT,
                                TelephonyManager.NETWORK_TYPE_IDEN -> CEL_2_5G
                                TelephonyManager.NETWORK_TYPE_EDGE -> CEL_2_75G
                                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> CEL_3G
                                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA,
                                TelephonyManager.NETWORK_TYPE_HSPA -> CEL_3_5G
                                TelephonyManager.NETWORK_TYPE_EVDO_A -> CEL_3_55G
                                TelephonyManager.NETWORK_TYPE_EVDO_B -> CEL_3_6G
                                TelephonyManager.NETWORK_TYPE_HSPAP -> CEL_3_75G
                                TelephonyManager.NETWORK_TYPE_LTE -> CEL_4G
                                TelephonyManager.NETWORK_TYPE_NR -> CEL_5G
                                else -> CELLULAR
                            }
                        } else {
                            CELLULAR
                        }
                    } else {
                        CELLULAR
                    }
                }
                else -> UNKNOWN
            }
        }
    }
}
