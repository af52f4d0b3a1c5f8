/*
 * Turns a ContainerAction into a system notification, either at once or later through an alarm.
 * downloadImage and handleAction both branch on isDueSoon: actions due within two minutes go to
 * showNotification, and later ones go to scheduleAlarm. showNotification reads the channel id,
 * icon and color from the app's manifest meta-data, builds the notification from the action's
 * notification type, posts it, and then marks the action in ActionDatabase. Failures are passed to
 * reporter.getContainerCount with the action id and code 499 or 422. Database writes are wrapped
 * in the shared CacheSync.LOCK.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.analytics.storage.PreferenceStore;

import actionstore.ActionDatabase;
import actionstore.CacheSync;

import config.Defaults;

import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.receiver.SerendipityAlarmReceiver;
import com.squareup.picasso.Picasso;

import util.StringUtils;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import debug.DebugFlags;

public class ActionNotifier {

    public final Context context;
    /**
     * Receives each failure report in this class as getContainerCount(context, actionId, code),
     * with 499 after a failed image download and 422 when the notification cannot be shown.
     */
    public final PreferenceStore reporter;

    public ActionNotifier(Context context, PreferenceStore reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    /**
     * Download the action's image, then show or schedule the notification.
     *
     * Will show immediately if action is due soon, otherwise will schedule to be shown in the future
     * using an AlarmManager.
     *
     * @param action A non-null ContainerAction whose image is to be downloaded.
     * @throws IOException Thrown if the image cannot be loaded.
     */
    public final void downloadImage(ContainerAction action) throws IOException {
        // Picasso's synchronous get blocks the calling thread until the image arrives, and throws
        // IOException when loading fails; ActionDispatcher catches that and the other exceptions.
        Bitmap bitmap = Picasso.get().load(action.getImageUri()).get();

        // Check if image download was successful
        if (bitmap == null) {
            // A null bitmap is reported only when the action is due soon; otherwise the alarm is
            // still scheduled without an image.
            boolean isDueSoon = isDueSoon(action.getAbsoluteTimestamp());
            if (isDueSoon) {
                reporter.getContainerCount(context, action.getActionId(), 499);
            } else {
                scheduleAlarm(action);
            }
            return;
        }

        // Storing the bitmap on the action matters because ActionDispatcher.dispatch skips the
        // download when getBitmap is non-null.
        action.setBitmap(bitmap);

        // The bitmap is also saved in the database under the shared lock, so writes from
        // showNotification's markActioned and this update do not interleave.
        synchronized (CacheSync.LOCK) {
            new ActionDatabase(context).updateBitmap(action.getActionId(), bitmap);
        }
        if (isDueSoon(action.getAbsoluteTimestamp())) {
            showNotification(action);
        } else {
            scheduleAlarm(action);
        }
    }

    public final void scheduleAlarm(ContainerAction action) {
        Intent intent = new Intent(context, SerendipityAlarmReceiver.class);
        intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID", action.getActionId());
        intent.setAction("com.norrilor.serendipity.internal.NOTIFICATION");
        intent.setPackage(context.getPackageName());

        // A random request code gives each scheduled action its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite an alarm set earlier for another action.
        int requestCode = UUID.randomUUID().hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The alarm wakes the device and may fire anywhere from the action's timestamp up to one
        // minute later, for example between T and T + 60000 ms.
        alarmManager.setWindow(AlarmManager.RTC_WAKEUP, action.getAbsoluteTimestamp(), TimeUnit.MINUTES.toMillis(1), pendingIntent);
    }

    /**
     * Checks the same three conditions that showNotification checks, reporting 422 before any
     * scheduling. They are checked again when the notification is finally shown.
     */
    public final void handleAction(ContainerAction action) {
        if (!NotificationUtils.isChannelEnabled(context)
                || !StringUtils.isNotEmpty(NotificationUtils.getChannelId(context))
                || NotificationUtils.getDefaultIcon(context) == -1) {
            reporter.getContainerCount(context, action.getActionId(), 422);
            return;
        }

        if (isDueSoon(action.getAbsoluteTimestamp())) {
            showNotification(action);
        } else {
            scheduleAlarm(action);
        }
    }

    /**
     * Builds the tap target for the notification body (clickAction 234) or a button (235, 236). It
     * returns null when there is no URI and the package has no launch activity.
     */
    public final PendingIntent createActivityIntent(int clickAction, int notificationId, String uri, String actionId) {
        Intent intent;
        if (StringUtils.isNotEmpty(uri)) {
            // A non-empty URI opens an ACTION_VIEW restricted to this app's own package, and the
            // URI is also copied into EXTRA_URI.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_URI", uri);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return null;
            }
            intent.toString();
        }
        int level = DebugFlags.level;

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("click_action", clickAction);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        // The data uri carries the action id, the click action and the current time, so intents for
        // different actions, buttons or clicks do not compare equal even though they share request code 76.
        intent.setData(new Uri.Builder().scheme("data").appendQueryParameter("EXTRA_SERENDIPITY_ACTION_ID", actionId)
                .appendQueryParameter("click_action", String.valueOf(clickAction))
                .appendQueryParameter("EXTRA_TIME", String.valueOf(System.currentTimeMillis())).build());
        return PendingIntent.getActivity(context, 76, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the intent sent when the notification is dismissed. It uses fixed click_action 237
     * and the same notification id, and goes to a service rather than an activity.
     */
    public final PendingIntent createServiceIntent(int notificationId, String actionId) {
        Intent intent = new Intent("com.norrilor.serendipity.INTENT_CLICK_NOTIFICATION_ACTION");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("click_action", 237);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.setData(new Uri.Builder().scheme("data").appendQueryParameter("EXTRA_SERENDIPITY_ACTION_ID", actionId)
                .appendQueryParameter("EXTRA_TIME", String.valueOf(System.currentTimeMillis())).build());
        return PendingIntent.getService(context, 76, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * For example, with now = 1,000,000 ms the limit is 1,120,000; a timestamp of 1,100,000 counts
     * as due, and so does any past timestamp.
     */
    public final boolean isDueSoon(long timeInMillis) {
        long now = System.currentTimeMillis();
        return timeInMillis <= now + TimeUnit.MINUTES.toMillis(2);
    }

    /**
     * Uses -1 as the "no color" value for a missing package, missing meta-data or missing key; a
     * configured color whose int value is -1 reads the same as an absent one.
     */
    private static int getNotificationColor(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) return -1;

        return metaData.getInt("com.norrilor.serendipity.default_notification_color", -1);
    }

    public final void showNotification(ContainerAction action){
        if (!NotificationUtils.isChannelEnabled(context)) {
            reporter.getContainerCount(context, action.getActionId(), 422);
            return;
        }

        // The channel is looked up again here rather than trusting handleAction, because a
        // scheduled alarm may reach this method after the settings have changed.
        String channelId = NotificationUtils.getChannelId(context);
        if(!StringUtils.isNotEmpty(channelId)) {
            reporter.getContainerCount(context, action.getActionId(), 422);
            return;
        }

        int icon = NotificationUtils.getDefaultIcon(context);
        if (icon == -1) {
            reporter.getContainerCount(context, action.getActionId(), 422);
            return;
        }

        int notificationColor = getNotificationColor(context);
        String actionId = action.getActionId();
        String uri = action.getUri();

        try {
            // One random id is shared by the posted notification, its content and button intents,
            // and its delete intent.
            final int notificationId =UUID.randomUUID().hashCode();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentIntent(createActivityIntent(234, notificationId, uri, actionId))
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(action.getTitle())
                    .setContentText(action.getText())
                    .setAutoCancel(true);

            // Color is applied only on API 26 and above. Older versions get priority 1 instead,
            // because they have no channels to carry importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationColor != -1) {
                    builder.setColorized(false);
                    builder.setColor(notificationColor);
                }
            } else {
                builder.setPriority(1);
            }

            List<SerendipityNotificationButton> buttons = action.getButtons();
            // Style chosen by the ordinal of the action's notification type
            switch (action.getNotificationType().ordinal()) {
                // Types 0 and 1 use expanded text, types 2 and 3 use the downloaded bitmap, and
                // types 1 and 3 add buttons; any other ordinal keeps the plain title and text.
                case 0:
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(action.getText())
                            .setBigContentTitle(action.getTitle()));
                    break;
                case 1:
                    for (int i = 0; i < buttons.size(); i++) {
                        SerendipityNotificationButton serendipityNotificationButton = buttons.get(i);
                        String buttonUri = action.getButtons().get(i).getUri();
                        // Only the first two buttons get actions, with click codes 235 and 236;
                        // any further buttons are skipped.
                        switch (i) {
                            case 0:
                                builder.addAction(0, serendipityNotificationButton.getButtonText(), createActivityIntent(235, notificationId, buttonUri, actionId));
                                break;
                            case 1:
                                builder.addAction(0, serendipityNotificationButton.getButtonText(), createActivityIntent(236, notificationId, buttonUri, actionId));
                                break;
                        }
                    }
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(action.getText())
                            .setBigContentTitle(action.getTitle()));
                    break;
                case 2:
                    // bigLargeIcon(null) hides the large icon while the notification is expanded,
                    // so the picture is not shown twice.
                    builder.setLargeIcon(action.getBitmap())
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(action.getBitmap())
                                    .bigLargeIcon(null));
                    break;
                case 3:
                    for (int i = 0; i < buttons.size(); i++) {
                        SerendipityNotificationButton serendipityNotificationButton = buttons.get(i);
                        String buttonUri = action.getButtons().get(i).getUri();
                        switch (i) {
                            case 0:
                                builder.addAction(0, serendipityNotificationButton.getButtonText(), createActivityIntent(235, notificationId, buttonUri, actionId));
                                break;
                            case 1:
                                builder.addAction(0, serendipityNotificationButton.getButtonText(), createActivityIntent(236, notificationId, buttonUri, actionId));
                                break;
                        }
                    }
                    builder.setLargeIcon(action.getBitmap())
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(action.getBitmap())
                                    .bigLargeIcon(null));
                    break;
                default:
                    break;
            }

            // Dismissing the notification triggers createServiceIntent with the same id and action
            // id.
            builder.setDeleteIntent(createServiceIntent(notificationId, actionId));

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);

            String defaultLabel = Defaults.label;
            boolean hasCount = Defaults.count > 0;
            // The action is marked only after notify returns. The last flag is true when
            // Defaults.count is positive.
            synchronized (CacheSync.LOCK) {
                new ActionDatabase(context).markActioned(action.getActionId(), true, false, hasCount);
            }

        } catch (Exception e) {
            int level = DebugFlags.level;
            // Any failure while building or posting is reported with 422, and the action is then
            // not marked in the database.
            reporter.getContainerCount(context, action.getActionId(), 422);
        }
    }

}
