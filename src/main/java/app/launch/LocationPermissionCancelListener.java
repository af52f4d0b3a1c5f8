package app.launch;

import android.content.DialogInterface;

/**
 * The location explanation dialog's cancel button: goes on without the permission.
 */
public class LocationPermissionCancelListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;

    public LocationPermissionCancelListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Goes on to the station without asking for the permission.
        activity.resumePostLoginStation();
    }
}
