package app.launch;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * The location explanation dialog's OK button: asks for the location permission under the given
 * request code, which onRequestPermissionsResult answers.
 */
public class LocationPermissionOkListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;
    public final int requestCode;

    public LocationPermissionOkListener(PlayerActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only fine location is asked for; onRequestPermissionsResult gets the answer under this
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, requestCode);
    }
}
