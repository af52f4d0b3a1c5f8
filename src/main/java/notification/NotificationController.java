package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts and updates one player notification: the lines of the playing item, its artwork, a
 * play/pause or stop button and a close button that send the service's own actions
 * ("<package of the service>.action.PLAY_PAUSE", ".action.STOP", ".action.CLOSE"), and a tap that
 * opens the return activity. While playing, the service is kept in the foreground.
 */
public class NotificationController {

    public static final String CHANNEL_ID = "player";

    public final Context context;
    public final Service service;
    public final Class<?> returnClass;
    public final PlayerNotification.NotificationBuilder config;
    public final NotificationManager manager;
    public boolean onDemand;
    public String tickerText;
    public int lastId = -1;
    public Notification lastNotification;
    public boolean foreground;

    public NotificationController(Context context, Service service, Class<?> returnClass, PlayerNotification.NotificationBuilder config) {
        this.context = context;
        this.service = service;
        this.returnClass = returnClass;
        this.config = config;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Low importance posts without sound. A null manager
        // skips the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void setOnDemand(boolean onDemand) {
        this.onDemand = onDemand;
    }

    public void setTickerText(String tickerText) {
        this.tickerText = tickerText;
    }

    /**
     * Same as updateNotification with no third line; the first notification is built like any
     * later one.
     */
    public void createNotification(int id, int smallIcon, Bitmap largeIcon, String status, String line1, String line2, boolean playing, boolean paused) {
        updateNotification(id, smallIcon, largeIcon, status, line1, line2, null, playing, paused);
    }

    public void updateNotification(int id, int smallIcon, Bitmap largeIcon, String status, String line1, String line2, boolean playing, boolean paused) {
        updateNotification(id, smallIcon, largeIcon, status, line1, line2, null, playing, paused);
    }

    public void updateNotification(int id, int smallIcon, Bitmap largeIcon, String status, String line1, String line2, String line3, boolean playing, boolean paused) {
        // A non-null status takes the text line in place of line2. Only the first post of this
        // notification alerts; later updates are silent.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(line1)
                .setContentText(status != null ? status : line2)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (line3 != null) {
            b.setSubText(line3);
        }
        if (largeIcon != null) {
            b.setLargeIcon(largeIcon);
        }
        if (tickerText != null) {
            b.setTicker(tickerText);
        }
        // The colour is applied only when setNotificationColor parsed one.
        if (config != null && config.colorSet) {
            b.setColor(config.color);
            b.setColorized(config.colorized);
        }
        if (returnClass != null) {
            // SINGLE_TOP reuses the return activity when it is already on top, rather than
            // starting a second one.
            Intent open = new Intent(context, returnClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with UPDATE_CURRENT means each update replaces the intent of the same
            // PendingIntent.
            b.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (service != null) {
            // Play shows when stopped or paused. Otherwise the button pauses (on demand) or stops
            // (live).
            boolean showPlay = !playing || paused;
            if (onDemand) {
                b.addAction(0, showPlay ? "Play" : "Pause", action(onDemandAction(showPlay)));
            } else {
                b.addAction(0, showPlay ? "Play" : "Stop", action(showPlay ? "PLAY" : "STOP"));
            }
            // Only live streams get a Close button.
            if (!onDemand) {
                b.addAction(0, "Close", action("CLOSE"));
            }
        }
        // Ongoing only while really playing, so a paused or stopped notification can be dismissed.
        b.setOngoing(playing && !paused);
        Notification n = b.build();
        // Kept so that showNotification can post it again.
        lastId = id;
        lastNotification = n;
        // Playing keeps the service in the foreground with this notification. Otherwise the
        // service leaves the foreground but keeps the notification (false), and notify posts the
        // update.
        if (service != null && playing && !paused) {
            service.startForeground(id, n);
            foreground = true;
        } else {
            if (foreground && service != null) {
                service.stopForeground(false);
                foreground = false;
            }
            manager.notify(id, n);
        }
    }

    private String onDemandAction(boolean showPlay) {
        return showPlay ? "PLAY" : "PAUSE_ONDEMAND";
    }

    private PendingIntent action(String name) {
        Intent i = new Intent(service, service.getClass()).setAction(service.getClass().getPackage().getName() + ".action." + name);
        return PendingIntent.getService(service, name.hashCode(), i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the last built notification again, for instance after the ticker text changed.
     */
    public void showNotification() {
        // lastId -1 means no notification has been built yet.
        if (lastNotification != null && lastId != -1) {
            if (tickerText != null) {
                // The ticker goes into the stored notification itself, so later reposts keep it.
                lastNotification.tickerText = tickerText;
            }
            manager.notify(lastId, lastNotification);
        }
    }

    public void cancel(int id) {
        // true also removes the foreground notification; cancel then clears the given id.
        if (foreground && service != null) {
            service.stopForeground(true);
            foreground = false;
        }
        manager.cancel(id);
    }
}
