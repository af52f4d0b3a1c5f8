package app.ad.actions

import com.obleno.interactivead.internal.action.PermissionActivity

/** The permission requests of interactive ads waiting for the one PermissionActivity, by request code. */
object PermissionManager {
    var permissionActivity: PermissionActivity? = null
    var activityIsCreating = false
    var count = 0
    /**
     * Keyed by request code, so each result reaches only the listener of its own request.
     */
    val permissionActivityListenerMap: MutableMap<Int, PermissionResultListener> = mutableMapOf()

    interface PermissionResultListener {
        fun onRequestResult(requestCode: Int, permission: Array<String>, result: IntArray)
    }
}
