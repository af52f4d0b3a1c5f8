/*
 * Downloads the image named in the action's DownloadImageParams through the system DownloadManager
 * and opens it in a viewer when done. start registers a completion receiver, enqueues the request
 * and keeps its id. The receiver matches broadcasts against that id, reports DOWNLOADED or FAILED,
 * launches the viewer, then unregisters itself and reports the action finished. Failures before or
 * during the enqueue go through reportError.
 */
package com.obleno.obfuscated.action

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.ad.core.AdSDK
import com.obleno.interactivead.internal.action.Action
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.DownloadImageParams
import com.obleno.obfuscated.event.ActionEventType
import java.lang.ref.WeakReference

internal class DownloadImageAction(override val actionTypeData: ActionTypeData): Action {
    override var listener: WeakReference<Action.ActionListener>? = null

    /**
     * Id returned by enqueue; it stays null until a download is queued, so no completion broadcast
     * can match before then.
     */
    private var downloadReference: Long? = null
    private lateinit var downloadManager: DownloadManager

    override fun start() {
        try {
            val param = actionTypeData.params as? DownloadImageParams
            val context = AdSDK.applicationContext
            if (null == context) {
                reportError()
                return
            }

            context.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )

            if (null != param) {

                val uri: Uri = Uri.parse(param.imageUrl)

                // For example, an imageUrl ending in /img/photo.png gives photo.png_imageFile, and
                // a URI with no path segment gives just _imageFile.
                val fileName: String = uri.lastPathSegment.orEmpty() + "_imageFile"

                downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                val request: DownloadManager.Request =
                    DownloadManager.Request(uri)

                request.allowScanningByMediaScanner()
                request.setVisibleInDownloadsUi(true)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                request.setTitle(param.imageTitle)
                request.setDescription(param.imageDescription)

                downloadReference = downloadManager.enqueue(request)
                // without a listener to notify, the action ends as an error
                listener?.get()?.actionTrackEvent(this, ActionEventType.STARTED) ?: reportError()
            } else {
                reportError()
            }
        } catch (ex: Exception) {
            reportError()
        }
    }

    /**
     * Reports ERROR and then finishes the action; both calls do nothing when no listener is set or
     * its referent has been collected.
     */
    fun reportError() {
        listener?.get()?.actionTrackEvent(this, ActionEventType.ERROR)
        listener?.get()?.actionDidFinish(this)
    }

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // A missing intent or extra yields -1, which never equals a null
                // downloadReference.
                val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1L

                if (this@DownloadImageAction.downloadReference == downloadId) {

                    // Null when the download did not succeed; that case is reported as FAILED and
                    // no viewer is opened.
                    val contentUri: Uri? = downloadManager.getUriForDownloadedFile(downloadId)

                    if (null == contentUri) {
                        listener?.get()?.actionTrackEvent(this@DownloadImageAction, ActionEventType.FAILED)
                    } else {
                        listener?.get()?.actionTrackEvent(
                            this@DownloadImageAction,
                            ActionEventType.DOWNLOADED
                        )

                        val intent: Intent = Intent()
                        // NEW_TASK is needed to start an activity from a receiver's context, and
                        // the read grant lets the viewing app open the content URI.
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.action = Intent.ACTION_VIEW
                        intent.setDataAndType(contentUri, "image/*")
                        context?.startActivity(intent)
                    }

                }
            } finally {
                // Runs for every broadcast this receiver gets, whether or not the id matched and
                // even after an exception, so the receiver handles a single broadcast before it
                // unregisters and reports the finish.
                context?.unregisterReceiver(this)
                listener?.get()?.actionDidFinish(this@DownloadImageAction);
            }
        }
    }
}
