/*
 * Posts Android notifications on one channel and manages that channel's lifetime. initializeLogic
 * creates the channel on Android O and later, cleanupLogic deletes it again, and the channel field
 * records which state holds. showNotification builds each notification through
 * constructNotification, which advances the shared id counter so every post gets a new id. When an
 * icon URL is given, the image is fetched on the IO dispatcher and the notification is posted on
 * the main thread; if that fails, NotificationExceptionHandler posts it without the icon.
 * showNotification, initializeLogic and cleanupLogic do nothing when AdSDK.applicationContext is
 * null.
 */
package com.ad.core.utils.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ad.core.AdSDK
import java.net.URL
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Logic handler for Notification management.
 *
 * use [channelId] as the id of the notification channel.
 *
 * every constructed notification gets the next id after [notificationStartId],
 * so a new notification is presented each time
 */
class NotificationLogic(
    private val channelId: String,
    notificationStartId: Int,
) {
    /**
     * Non-null only while a channel created by initializeLogic exists; this blocks a second
     * creation and tells cleanupLogic whether there is anything to delete.
     */
    internal var channel: NotificationChannel? = null
    /**
     * Holds the last id handed out; it is incremented before use, so the start id itself is never
     * posted.
     */
    private var notificationId: Int = notificationStartId

    /**
     * To display Notification to the user
     */
    fun showNotification(
        title: String,
        text: String,
        iconUrlString: String?,
        autoCancel: Boolean?,
        pendingIntent: PendingIntent?,
    ) {
        AdSDK.applicationContext?. let { applicationContext ->

            if (iconUrlString.isNullOrBlank()) {
                constructNotification(applicationContext, title, text, null, autoCancel, pendingIntent, null).also {
                    NotificationManagerCompat.from(applicationContext).notify(it.first, it.second)
                }
            }
            else {
                // on failure the notification is shown without the icon
                val exceptionHandler = NotificationExceptionHandler(CoroutineExceptionHandler.Key, this, applicationContext, title, text, autoCancel, pendingIntent)
                // Any exception from opening the URL or decoding the stream propagates from the
                // child coroutine to this root coroutine and reaches exceptionHandler instead of
                // being thrown to the caller.
                CoroutineScope(exceptionHandler).launch {
                    launch(Dispatchers.Main){
                        val imageBitmap = withContext(Dispatchers.IO){
                            // decodeStream can return null for data it cannot decode; the
                            // notification is then still shown, only without a large icon.
                            BitmapFactory.decodeStream(URL(iconUrlString).openConnection().getInputStream())
                        }
                        displayNotification(applicationContext, title, text, imageBitmap, autoCancel, pendingIntent)
                    }
                }
            }
        }
    }

    /**
     * Constructs a notification and shows it
     */
    private fun displayNotification(
        context: Context,
        title: String,
        text: String,
        bitmap: Bitmap?,
        autoCancel: Boolean?,
        pendingIntent: PendingIntent?,
    ) {
        constructNotification(context, title, text, bitmap, autoCancel, pendingIntent, null).also {
            NotificationManagerCompat.from(context).notify(it.first, it.second)
        }
    }

    /**
     * Constructs a notification based on parameters
     */
    fun constructNotification(
        context: Context,
        title: String,
        text: String,
        bitmap: Bitmap?,
        autoCancel: Boolean?,
        pendingIntent: PendingIntent?,
        actions: List<Triple<Int, String, PendingIntent>>?
    ): Pair<Int, Notification> {

        // Only an empty title is replaced by the application name; a title of spaces is kept as
        // given.
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title.ifEmpty { AdSDK.applicationName })
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // Any exception from setting the small icon is ignored so the builder still produces a
        // notification.
        try { notificationBuilder.setSmallIcon(context.applicationInfo.icon) } catch (_: Exception) { }

        // set additional custom parameters if provided
        autoCancel?. let { notificationBuilder.setAutoCancel(it) }
        bitmap?. let { notificationBuilder.setLargeIcon(it) }
        pendingIntent?. let { notificationBuilder.setContentIntent(it) }
        // Each Triple is passed as icon, title and intent, in that order, to addAction.
        actions?.forEach {
            notificationBuilder.addAction(it.first, it.second, it.third)
        }

        // With a start id of 100 the first notification gets 101 and the next 102, so later posts
        // never replace earlier ones.
        notificationId += 1
        return Pair(
            notificationId,
            notificationBuilder.build()
        )

    }

    /**
     * Initialize the Notification settings
     */
    fun initializeLogic(
        disableSound: Boolean
    ) {
        AdSDK.applicationContext?.let { context ->

            val name = AdSDK.applicationName

            // Channels only exist from Android O onward, and the null check keeps a repeated call
            // from creating the channel again.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.channel == null ) {

                val importance = NotificationManager.IMPORTANCE_DEFAULT

                // a null sound disables the notification sound of the channel
                val channel = NotificationChannel(channelId, name, importance)
                channel.description = ""
                if (disableSound) channel.setSound(null, null)
                val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)

                // Keeping the channel lets cleanupLogic know it has something to delete.
                this.channel = channel
            }

        }
    }

    fun cleanupLogic(){
        AdSDK.applicationContext?.let { context ->

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.channel != null ) {

                // delete the notification channel created in initializeLogic
                ContextCompat.getSystemService(context, NotificationManager::class.java)?.deleteNotificationChannel(channelId)
                // Clearing the field lets a later initializeLogic call create the channel again.
                this.channel = null
            }

        }
    }

    /**
     * Carries the notification content so it can post the same notification, without the icon, if
     * loading the icon fails.
     */
    private class NotificationExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val logic: NotificationLogic,
        private val context: Context,
        private val title: String,
        private val text: String,
        private val autoCancel: Boolean?,
        private val pendingIntent: PendingIntent?
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
            override fun handleException(ctx: CoroutineContext, ex: Throwable) {
                // The handler runs on whatever thread failed, so posting is moved to a new
                // main-thread coroutine.
                CoroutineScope(Dispatchers.Main).launch {

                    logic.displayNotification(context, title, text, null, autoCancel, pendingIntent)

                }
            }
        }

}
