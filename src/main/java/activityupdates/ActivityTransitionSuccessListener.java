package activityupdates;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Notes that an activity transition request (or its removal) went through.
 */
public class ActivityTransitionSuccessListener implements OnSuccessListener<Void> {
    public final ActivityCallbackHolder holder;

    public ActivityTransitionSuccessListener(ActivityCallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Void unused) {
        // Any successful call leaves registered true.
        ActivityCallbackHolder.registered = true;
    }
}
