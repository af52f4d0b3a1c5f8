package locationupdates;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Notes that a location update request (or its removal) went through.
 */
public class LocationUpdateSuccessListener implements OnSuccessListener<Void> {
    public final LocationCallbackHolder holder;

    public LocationUpdateSuccessListener(LocationCallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Void unused) {
        // Also set after a successful removal, so true means the last call succeeded, not that
        // updates are on.
        LocationCallbackHolder.registered = true;
    }
}
