/*
 * Keeps an in-memory map of Android permissions that the host app can switch off, and checks that
 * map before any real permission check. Every listed permission starts as allowed.
 * setPermissionStatus changes only names already in the map and logs each change to analytics. The
 * check methods return DENIED_BY_HOST_APP for a disabled or unknown permission before asking the
 * system. reinit restores the all-allowed state.
 */
package com.ad.core.utils.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.ad.core.AdSDK
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * Differs from PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1), so callers can tell a
     * host-app block apart from a system result.
     */
    const val DENIED_BY_HOST_APP = 10001

    internal var permissionsMap: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Below Android Q this is the Play services permission string; from Q on it is the platform
     * permission.
     */
    private val activityRecognitionPermission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
    } else {
        Manifest.permission.ACTIVITY_RECOGNITION
    }

    @SuppressLint("InlinedApi")
    private val permissionNames = listOf(
            Manifest.permission.INTERNET,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            activityRecognitionPermission,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA
    )

    init {
        permissionsMap.putAll(permissionNames.zip(List(permissionNames.size) { true }).toMap())
    }

    fun setPermissionStatus(permission: String, value: Boolean) {
        // Unknown names are ignored and not logged, so only entries of permissionNames can be
        // toggled.
        permissionsMap[permission]?.let {
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    "permission-set",
                    "INTEGRATION",
                    AnalyticsCollector.Level.INFO,
                    mapOf("permissionName" to permission, "permissionValue" to value)
                )
            )

            permissionsMap[permission] = value
        }
    }

    fun getPermissionStatus(permission: String): Boolean {
        // A name that is not in the map counts as disabled.
        return permissionsMap[permission] ?: false
    }

    fun checkCallingOrSelfPermission(context: Context, permission: String): Int {
        return if (PermissionUtils.getPermissionStatus(permission)) {
            context.checkCallingOrSelfPermission(permission)
        } else {
            DENIED_BY_HOST_APP
        }
    }

    fun checkSelfPermission(context: Context, permission: String): Int {
        return if (PermissionUtils.getPermissionStatus(permission)) {
            ContextCompat.checkSelfPermission(context, permission)
        } else {
            DENIED_BY_HOST_APP
        }
    }

    fun getPermissionList() = permissionNames
    internal fun reinit() {
        permissionsMap.run {
            clear()
            // Same seeding as init: each listed name maps to true.
            putAll(permissionNames.zip(List(permissionNames.size) { true }).toMap())
        }
    }
}
