package app.notification;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import debug.DebugFlags;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Prepares an action before it is handed off to the notification notifier.
 */
public class ActionDispatcher {

    public final ActionNotifier notifier;

    /**
     * Accepts a {@link ContainerAction}, downloads its image first when its type needs one,
     * and then shows or schedules its notification.
     *
     * @param action {@link ContainerAction} to be shown now or in the future.
     */
    public void dispatch(ContainerAction action) {
        action.toString();
        action.getAbsoluteTimestamp();
        System.currentTimeMillis();
        TimeUnit.MINUTES.toMillis(2L);
        // Ordinals 2 and 3 are the picture styles that need a bitmap before showing; every other
        // type goes straight to the notifier.
        int ordinal = action.getNotificationType().ordinal();
        // If bitmap is not null, means image has been downloaded before hence should directly handle the action
        if (ordinal != 2 && ordinal != 3 || action.getBitmap() != null) {
            notifier.handleAction(action);
        } else {
            try {
                // Shows or schedules the notification on a successful download, or throws if an error happens.
                notifier.downloadImage(action);
            } catch (IOException e) {
                // All three catches behave the same way: a failure reports code 499 only for an
                // action due within two minutes, and a later action is left as it is without
                // scheduling an alarm.
                int level = DebugFlags.level;
                // The failure is only reported when the action is due soon
                if (notifier.isDueSoon(action.getAbsoluteTimestamp())) {
                    notifier.reporter.getContainerCount(notifier.context, action.getActionId(), 499);
                }
            } catch (IllegalStateException e) {
                int level = DebugFlags.level;
                if (notifier.isDueSoon(action.getAbsoluteTimestamp())) {
                    notifier.reporter.getContainerCount(notifier.context, action.getActionId(), 499);
                }
            } catch (Exception e) {
                int level = DebugFlags.level;
                if (notifier.isDueSoon(action.getAbsoluteTimestamp())) {
                    notifier.reporter.getContainerCount(notifier.context, action.getActionId(), 499);
                }
            }
        }
    }

    /**
     * Constructs a new ActionDispatcher with the given context to notify upon.
     * @param applicationContext Application Context to use upon notifying
     */
    public ActionDispatcher(Context applicationContext,PreferenceStore reporter) {
        notifier = new ActionNotifier(applicationContext,reporter);
    }
}
