package app.util;

import android.content.Context;
import android.provider.Settings;

import app.media.InstallationId;

/**
 * The ids that the location SDK registers the device with: the platform's ANDROID_ID and this
 * installation's id (see InstallationId).
 */
public final class DeviceIds {

    private DeviceIds() {
    }

    /**
     * ANDROID_ID from the platform's secure settings. It can be null, and a null is returned as it
     * is.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getInstallId(Context context) {
        return InstallationId.id(context);
    }
}
