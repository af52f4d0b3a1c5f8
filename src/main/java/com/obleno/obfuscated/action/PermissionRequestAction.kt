/*
 * Turns a list of permission keywords into Android runtime permissions that are still denied, asks
 * for them through a shared permission activity, and reports each outcome to a weakly held
 * listener as tracking events. start builds the pending list and then does one of three things: it
 * launches the activity, it only registers itself in PermissionManager's listener map under its
 * request code, or it calls onActivityCreated at once when a live activity exists.
 * onActivityCreated then finishes the action, sends the user to app settings, or issues the
 * request, and onRequestResult reports the results. Each path that calls actionDidFinish also
 * calls unregister.
 */
package com.obleno.obfuscated.action

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.ad.core.AdSDK
import com.ad.core.utils.common.PermissionUtils
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.action.PermissionActivity
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.PermissionParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference
import java.util.HashMap
import app.ad.actions.PermissionManager

/**
 * Runtime Permission Request
 * Requests the runtime permissions passed to the action and returns the results as an event
 */
internal class PermissionRequestAction(actionTypeData: ActionTypeData) : PermissionManager.PermissionResultListener, Action, PermissionActivity.PermissionStateListener {
    override var listener: WeakReference<Action.ActionListener>? = null
    override val actionTypeData: ActionTypeData
    /**
     * Taken from PermissionManager.count at construction; it keys this instance in the listener
     * map and filters results in onRequestResult.
     */
    val requestCode: Int
    /**
     * Android permission names found denied during start; onActivityCreated checks them again
     * before asking.
     */
    private val pendingPermissions: MutableList<String> = mutableListOf()

    override fun start() {
        val params = this.actionTypeData.params as? PermissionParams
        if (params != null) {
            val applicationContext = AdSDK.applicationContext
            if (applicationContext != null) {
                params.getList()?.forEach {
                    // Each known keyword maps to one manifest permission, and unknown keywords
                    // give null and are skipped; e.g. ["camera", "foo"] adds only CAMERA, and only
                    // if it is currently denied.
                    val permission = when (it) {
                        "location" -> Manifest.permission.ACCESS_COARSE_LOCATION
                        "location_advanced" -> Manifest.permission.ACCESS_FINE_LOCATION
                        "phone_state" -> Manifest.permission.READ_PHONE_STATE
                        "contacts" -> Manifest.permission.WRITE_CONTACTS
                        "storage" -> Manifest.permission.WRITE_EXTERNAL_STORAGE
                        "calendar" -> Manifest.permission.WRITE_CALENDAR
                        "phone" -> Manifest.permission.CALL_PHONE
                        "microphone" -> Manifest.permission.RECORD_AUDIO
                        "camera" -> Manifest.permission.CAMERA
                        else -> null
                    }

                    if (permission != null && PermissionUtils.checkSelfPermission(
                            applicationContext,
                            permission
                        ) == PackageManager.PERMISSION_DENIED
                    ) {
                        this.pendingPermissions.add(permission)
                    }
                }

                // If no keyword resolved to a denied permission, the action reports ERROR rather
                // than finishing.
                if (!this.pendingPermissions.isNullOrEmpty()) {
                    val permissionActivity = PermissionManager.permissionActivity
                    if (permissionActivity == null || permissionActivity.isFinishing) {
                        // activityIsCreating prevents a second launch while one is already in
                        // flight; later instances only register in the map under their request
                        // code.
                        if (!PermissionManager.activityIsCreating) {
                            PermissionManager.permissionActivityListenerMap[this.requestCode] = this
                            PermissionManager.activityIsCreating = true
                            val intent2: Intent = Intent(applicationContext, PermissionActivity::class.java)
                            intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            applicationContext.startActivity(intent2)
                        } else {
                            PermissionManager.permissionActivityListenerMap[this.requestCode] = this
                        }
                    } else {
                        // A live activity already exists, so the action goes straight to the
                        // request step.
                        this.onActivityCreated()
                    }

                } else {
                    this.reportError()
                }

                return
            }
        }
        // Reached when params are not PermissionParams or there is no application context.
        this.reportError()
    }

    /**
     * Removes this instance from both the map and the activity's weak listener list; when the map
     * is left empty, it clears the creating flag, restarts request codes at 0 and finishes the
     * shared activity.
     */
    fun unregister() {

        PermissionManager.permissionActivityListenerMap.remove(this.requestCode)
        PermissionManager.permissionActivity?.getListenerList()?.removeAll { it: WeakReference<PermissionActivity.PermissionStateListener> ->
            it.get() == this
        }
        if (PermissionManager.permissionActivityListenerMap.isEmpty()) {
            PermissionManager.activityIsCreating = false
            PermissionManager.count = 0
            PermissionManager.permissionActivity?.finish()
        }
    }

    fun reportError() {
        this.listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
    }

    override fun onActivityCreated() {
        val permissionActivity = PermissionManager.permissionActivity
        if (permissionActivity != null) {
            permissionActivity.getListenerList().add(WeakReference(this))
            // Keeps the pending permissions for which getPermissionStatus returns true; an empty
            // result finishes the action without showing any dialog.
            val permissionGranted = pendingPermissions.filter { PermissionUtils.getPermissionStatus(it) }
            if (permissionGranted.isNullOrEmpty()) {
                this.listener?.get()?.actionDidFinish(this)
                this.unregister()
            } else {
                // If any kept permission has shouldShowRequestPermissionRationale false, the user
                // is sent to the app's settings page instead of the system dialog; e.g. with
                // [CAMERA, RECORD_AUDIO], where only RECORD_AUDIO returns false, the settings path
                // is taken.
                val sendToSettings: Boolean =
                    permissionGranted.any { !ActivityCompat.shouldShowRequestPermissionRationale(permissionActivity, it) }
                if (sendToSettings) {
                    this.listener?.get()?.actionTrackEvent(this, ActionEventType.SEND_TO_SETTINGS)
                    val intent =
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + AdSDK.applicationContext?.packageName)
                        )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    AdSDK.applicationContext?.startActivity(intent)
                    this.listener?.get()?.actionDidFinish(this)
                    this.unregister()
                } else {
                    // onRequestResult acts only on results that carry this same request code.
                    ActivityCompat.requestPermissions(permissionActivity, permissionGranted.toTypedArray(), this.requestCode)
                }
            }
        }
    }

    /**
     * Each construction takes the current counter value and then increments it; e.g. with count 3
     * this instance gets request code 3 and the counter becomes 4.
     */
    init {
        val count = PermissionManager.count
        PermissionManager.count += 1
        this.requestCode = count
        this.actionTypeData = actionTypeData
    }

    override fun onRequestResult(requestCode: Int, permission: Array<String>, result: IntArray) {
        if (requestCode == this.requestCode) {
            // Emits one GRANTED or DENIED event per permission, with its name stored under the
            // data key; other result codes emit nothing, and the action then finishes and
            // unregisters.
            for (i in permission.indices) {
                val dataMap = HashMap<String, String>()
                dataMap["aw_0_awz.permission"] = permission[i]

                when (result[i]) {
                    PackageManager.PERMISSION_GRANTED -> {
                        this.listener?.get()?.actionTrackEvent(this, ActionEventType.GRANTED, dataMap)
                    }
                    PackageManager.PERMISSION_DENIED -> {
                        this.listener?.get()?.actionTrackEvent(this, ActionEventType.DENIED, dataMap)
                    }
                }
            }
            this.listener?.get()?.actionDidFinish(this)
            this.unregister()
        }
    }

    companion object
}
