package com.obleno.interactivead.internal.action

import android.net.Uri
import app.ad.actions.BrowseAction
import app.ad.actions.CalendarAction
import app.ad.actions.CallAction
import app.ad.actions.DownloadPassAction
import app.ad.actions.NavigateAction
import app.ad.actions.PlayMediaFileAction
import app.ad.actions.SendEmailAction
import app.ad.actions.SkipAction
import com.obleno.interactivead.InteractivityEvent
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.obfuscated.action.DownloadImageAction
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

/***
* This class  handles the action associated with an interactive component
*
*/

interface Action {
    /***
    * Executes the action
    */
    fun start()

    /*** get the action type data (id and params)*/
    val actionTypeData: ActionTypeData

    /***
    * the action listener
    */
    var listener: WeakReference<ActionListener>?

    enum class ActionId(val value: String) {
        // Each value is the id string carried by an action's type data; the factory below maps ids
        // to concrete actions.
        BROWSE(value = "browse"),
        CALENDAR(value = "calendar"),
        CALL(value = "call"),
        DOWNLOAD_IMAGE_FILE("downloadImageFile"),
        DOWNLOAD_PASS_FILE("downloadPassFile"),
        NAVIGATE(value = "navigate"),
        PERMISSION(value = "permission"),
        PLAY_MEDIA_FILE("playMediaFile"),
        SEND_EMAIL(value = "sendEmail"),
        SKIP(value = "skip"),
        IN_APP_NOTIFICATION_DISMISS(value = "in-app-notification-dismiss"),
        NONE(value = "none");
    }

    /**
     * the contract between the creator of the action and the action
     */
    interface ActionListener {
        /***
         * If used in the class implementing the ActionListener, it will be called if the action wants to track event
         */
        fun actionTrackEvent(
                action: Action,
                event: ActionEventType,
                headers: Map<String, String>? = null
        )

        /***
         * If used in the class implementing action listener, it will be called when the action finishes. regardless if the action has been taken or not.
         */
        fun actionDidFinish(action: Action)

        /***
         * If used in the class implementing ActionListener, this will be called if the action needs to send an internal event
         */
        fun actionInternalEvent(action: Action, event: InteractivityEvent)

        /***
         * If used in the class implementing ActionListener, it decides whether presenting the given url is overridden
         */
        fun shouldOverrideCouponPresenting(url: Uri): Boolean
    }

    /**
     * Builds the concrete action for an id, or returns null for a null input or an id with no
     * action here.
     */
    class ActionFactory {
        fun build(actionTypeData: ActionTypeData?): Action? {
            // A null actionTypeData gives a null id, which falls to the else branch, so the
            // branches below can use it as non-null.
            return when (actionTypeData?.id) {
                ActionId.BROWSE -> {
                    actionTypeData.let { BrowseAction(it) }
                }
                ActionId.CALENDAR -> {
                    actionTypeData.let { CalendarAction(it) }
                }
                ActionId.CALL -> {
                    actionTypeData.let { CallAction(it) }
                }
                ActionId.DOWNLOAD_IMAGE_FILE -> {
                    actionTypeData.let { DownloadImageAction(it) }
                }
                ActionId.DOWNLOAD_PASS_FILE -> {
                    actionTypeData.let { DownloadPassAction(it) }
                }
                ActionId.NAVIGATE -> {
                    actionTypeData.let { NavigateAction(it) }
                }
                // Permission requests are built with the fully qualified class name because that
                // class is not imported.
                ActionId.PERMISSION -> {
                    actionTypeData.let {
                        com.obleno.obfuscated.action.PermissionRequestAction(
                                it
                        )
                    }
                }
                ActionId.PLAY_MEDIA_FILE -> {
                    actionTypeData.let { PlayMediaFileAction(it) }
                }
                ActionId.SEND_EMAIL -> {
                    actionTypeData.let { SendEmailAction(it) }
                }
                // IN_APP_NOTIFICATION_DISMISS and NONE have no branch and return null like unknown
                // ids.
                ActionId.SKIP -> {
                    actionTypeData.let { SkipAction(it) }
                }
                else -> null
            }
        }
    }
}
