package app.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

/**
 * Asks the current cast session to refresh its notification.
 */
public class NotificationUpdater {
    public final SessionManager sessionManager;

    public void updateNotification() {
        CastSession session = sessionManager.getCurrentCastSession();
        // With no current cast session there is nothing to refresh, so the call does nothing.
        if (session != null) {
            // As the served MediaNotificationManager.updateNotification does: zzm(true) forces the
            // media notification of the session's media session manager to update.
            session.zzd().zzm(true);
        }
    }

    public NotificationUpdater(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
