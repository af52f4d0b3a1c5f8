/*
 * Reads the notification settings an app declares as manifest meta-data (channel id and default
 * icon) and tells whether the declared channel can show notifications. Each helper re-reads the
 * ApplicationInfo meta-data on each call, and returns null or -1 when the package, meta-data or
 * key is missing.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import util.StringUtils;

public class NotificationUtils {

    public static boolean isChannelEnabled(Context context) {
        // Below API 26 there are no notification channels, so this returns true without reading
        // any meta-data.
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }

        String s = getChannelId(context);

        // A missing channel id, or a channel the app never created, counts as disabled.
        if(!StringUtils.isNotEmpty(s)) return false;

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(s);
        if (notificationChannel == null) {
            return false;
        }

        notificationChannel.toString();

        // A user who turns the channel off sets its importance to IMPORTANCE_NONE, which is
        // treated here as disabled.
        if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return false;
        }

        return true;
    }

    public static String getChannelId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) return null;

        String s = metaData.getString("com.norrilor.serendipity.notification_channel_id");

        // An empty string is turned into null, so callers only need one emptiness check.
        if(!StringUtils.isNotEmpty(s)) return null;

        return s;
    }

    public static int getDefaultIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) return -1;

        // -1 means no icon; both ActionNotifier callers refuse to show a notification in that
        // case.
        return metaData.getInt("com.norrilor.serendipity.default_notification_icon", -1);
    }
}
