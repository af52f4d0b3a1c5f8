package app.cast;

/**
 * Asks the current cast session to refresh its notification.
 */
public class NotificationUpdater {
    public final SessionManager sessionManager;

    public void updateNotification() {
        CastSession session = sessionManager.getCurrentCastSession();
        // With no current cast session there is nothing to refresh, so the call does nothing.
        if (session != null) {
            session.getNotificationController().refresh(true);
        }
    }

    public NotificationUpdater(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
