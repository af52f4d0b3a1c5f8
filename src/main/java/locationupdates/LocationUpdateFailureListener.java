package locationupdates;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Notes that a location update request (or its removal) failed.
 */
public class LocationUpdateFailureListener implements OnFailureListener {
    public final LocationCallbackHolder holder;

    public LocationUpdateFailureListener(LocationCallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Exception e) {
        // Static, so it is shared by every holder. It is also cleared when a removal fails.
        LocationCallbackHolder.registered = false;
    }
}
