package notification;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;

import app.playback.MediaButtonConfig;

/**
 * The player notification of the live, on-demand and cast services: the builder holds the
 * service, media buttons, colour and behaviour flags, and builds a NotificationController that
 * posts and updates the notification.
 */
public final class PlayerNotification {

    /**
     * Only a holder for the builder; never instantiated.
     */
    private PlayerNotification() {
    }

    public static class NotificationBuilder {

        public Service service;
        public MediaButtonConfig mediaButtonConfig;
        public boolean useNewNotificationBehaviour;
        public boolean showNewNotificationInForeground;
        public boolean colorized;
        public boolean colorizeActions;
        /**
         * TRANSPARENT until a colour parses. NotificationController ignores color unless colorSet
         * is true.
         */
        public int color = Color.TRANSPARENT;
        public boolean colorSet;

        public NotificationBuilder setService(Service service) {
            this.service = service;
            return this;
        }

        public NotificationBuilder setMediaButtonConfig(MediaButtonConfig mediaButtonConfig) {
            this.mediaButtonConfig = mediaButtonConfig;
            return this;
        }

        public NotificationBuilder setUseNewNotificationBehaviour(boolean useNewNotificationBehaviour) {
            this.useNewNotificationBehaviour = useNewNotificationBehaviour;
            return this;
        }

        public NotificationBuilder setShowNewNotificationInForeground(boolean showNewNotificationInForeground) {
            this.showNewNotificationInForeground = showNewNotificationInForeground;
            return this;
        }

        public NotificationBuilder setNotificationColorized(boolean colorized, boolean includeActions) {
            this.colorized = colorized;
            this.colorizeActions = includeActions;
            return this;
        }

        /**
         * The colour is a string such as "#RRGGBB"; one that does not parse leaves the colour unset.
         */
        public NotificationBuilder setNotificationColor(String color) {
            // Color.parseColor throws IllegalArgumentException for an unknown string and
            // NullPointerException for null. Either way colorSet becomes false and any earlier
            // colour stays stored but unused.
            try {
                this.color = Color.parseColor(color);
                this.colorSet = true;
            } catch (IllegalArgumentException | NullPointerException e) {
                this.colorSet = false;
            }
            return this;
        }

        public NotificationController build(Context context, Class<?> returnClass) {
            // A service set on the builder wins. Otherwise the context is used if it is a Service,
            // else null. With null there are no buttons and the service never goes foreground.
            return new NotificationController(context, service != null ? service : (context instanceof Service ? (Service) context : null), returnClass, this);
        }
    }
}
