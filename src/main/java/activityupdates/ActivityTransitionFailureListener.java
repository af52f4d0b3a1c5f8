package activityupdates;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Notes that an activity transition request (or its removal) failed.
 */
public class ActivityTransitionFailureListener implements OnFailureListener {
    public final ActivityCallbackHolder holder;

    public ActivityTransitionFailureListener(ActivityCallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Exception e) {
        // Any failed call leaves registered false.
        ActivityCallbackHolder.registered = false;
    }
}
