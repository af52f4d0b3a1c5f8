package app.media;

import android.os.Bundle;

/**
 * Used in conjunction with ActivityStack
 */
public class ActivityEntry {
    /**
     * The activity class
     */
    public Class activity;
    /**
     * The data associated with particular activity to return to
     * will restore the previous state
     */
    public Bundle extras;
    /**
     * The request code asigned to the Intent for activity result
     */
    public int requestCode;
}
