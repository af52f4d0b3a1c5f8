package profiling;

import android.content.Context;

import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;

import java.util.List;

import actionstore.CacheSync;
import actionstore.ProfileDatabase;
import app.analytics.storage.PreferenceStore;
import app.profiles.ProfileEvaluator;

/**
 * Re-evaluates the stored profiles after new location, geofence or activity data, and stores the
 * outcome (belongs or not) of each.
 */
public class ProfileTrigger {

    public boolean evaluate(Context context, PreferenceStore store) {
        // Without consent nothing is read or evaluated, and false is returned.
        if (!store.isConsentGranted()) {
            return false;
        }
        List<ContainerProfile> profiles;
        // The lock covers only the read; evaluation runs outside it on the list already loaded.
        synchronized (CacheSync.profileLock) {
            profiles = new ProfileDatabase(context).getAllProfiles();
        }
        return new ProfileEvaluator(context, store).evaluateProfiles(profiles);
    }
}
