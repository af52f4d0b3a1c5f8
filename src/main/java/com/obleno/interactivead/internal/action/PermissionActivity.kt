package com.obleno.interactivead.internal.action

import android.app.Activity
import android.os.Bundle
import app.ad.actions.PermissionManager
import java.lang.ref.WeakReference

/** A window-less activity that asks the user for the permissions that interactive ads request. */
class PermissionActivity : Activity() {
    private val listenerList: MutableList<WeakReference<PermissionStateListener>> = mutableListOf()

    interface PermissionStateListener {
        fun onActivityCreated()
    }

    fun getListenerList(): MutableList<WeakReference<PermissionStateListener>> = listenerList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionManager.permissionActivity = this
        PermissionManager.activityIsCreating = false
        // Copied first so a listener may change the map during its callback. Only entries that are
        // PermissionStateListener are told.
        PermissionManager.permissionActivityListenerMap.values.toList().forEach {
            (it as? PermissionStateListener)?.onActivityCreated()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routed by request code; a code with no listener is dropped.
        PermissionManager.permissionActivityListenerMap[requestCode]?.onRequestResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // Only if still registered, so an older instance's destroy cannot unregister a newer one.
        if (PermissionManager.permissionActivity == this) PermissionManager.permissionActivity = null
        super.onDestroy()
    }
}
