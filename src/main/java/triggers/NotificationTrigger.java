package triggers;

import android.content.Context;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import java.util.List;

import actionstore.ActionDatabase;
import actionstore.CacheSync;
import actionstore.ProfileDatabase;
import app.analytics.storage.PreferenceStore;
import app.notification.ActionNotifier;

/**
 * Hands each displayable action whose profile the user now belongs to on to the notifier, which
 * shows it or schedules it for its time.
 */
public class NotificationTrigger {

    /**
     * Returns how many actions were handed to the notifier.
     */
    public int evaluate(Context context, PreferenceStore store) {
        // Without consent, nothing is read and nothing is shown.
        if (!store.isConsentGranted()) {
            return 0;
        }
        List<ContainerAction> actions;
        // The actions are fetched once; each profile is then looked up under its own lock, so the
        // two locks never nest.
        synchronized (CacheSync.actionLock) {
            actions = new ActionDatabase(context).getDisplayableActions();
        }
        int handled = 0;
        for (ContainerAction action : actions) {
            ProfileTrilean belongs;
            synchronized (CacheSync.profileLock) {
                belongs = new ProfileDatabase(context).getProfileTrileanByName(action.getProfileName());
            }
            // Only TRUE counts; FALSE, any other value and null all skip the action.
            if (ProfileTrilean.TRUE.equals(belongs)) {
                new ActionNotifier(context, store).handleAction(action);
                handled++;
            }
        }
        return handled;
    }
}
