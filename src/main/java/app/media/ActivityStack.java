package app.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Allows saving a stack of activities, so that we can return
 * to the previous activity with the correct data.
 */
public class ActivityStack {
    /**
     * Stack of Activity entries recently visited
     */
    public ArrayList<ActivityEntry> activityStack;

    public ActivityStack() {
        activityStack = new ArrayList<>();
    }

    /**
     * Adds new activity to stack
     *
     * @param activity    the activity to return to
     * @param extras      data associated with the activity
     * @param requestCode The request code associated with the intent for activity result
     */
    public void addActivity(Class activity, Bundle extras, int requestCode) {
        // create new entry with the passed values
        ActivityEntry ae = new ActivityEntry();
        ae.activity = activity;
        ae.extras = extras;
        ae.requestCode = requestCode;
        // add entry to stack
        activityStack.add(ae);
    }

    public void clear() {
        if (!activityStack.isEmpty()) {
            activityStack.clear();
        }
    }

    /**
     * Gets the latest added activity on the stack
     */
    public ActivityEntry getMostRecentActivity() {
        // Throws IndexOutOfBoundsException when the stack is empty; check hasPreviousActivity
        // first.
        return activityStack.get(activityStack.size() - 1); // get the new top
    }

    public boolean hasPreviousActivity() {
        if (!activityStack.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Starts the activity on the top of the stack
     * and the activity on the top of the stack is discarded
     *
     * @param mActivity The current activity
     */
    public void setPreviousActivity(Activity mActivity) {
        if (!activityStack.isEmpty()) {

            ActivityEntry activityEntry = activityStack.remove(activityStack.size() - 1);
            Intent myIntent = new Intent(mActivity, activityEntry.activity);

            if (activityEntry.extras != null) {
                myIntent.putExtras(activityEntry.extras); // pass any data
            }
            System.gc();
            // The request code from addActivity comes back in onActivityResult of mActivity.
            mActivity.startActivityForResult(myIntent, activityEntry.requestCode);
            System.gc();
        }
    }

    /**
     * Save the current activity extras data
     */
    public void updateCurrentActivity(Bundle extras) {
        activityStack.get(activityStack.size() - 1).extras = extras;
    }
}
