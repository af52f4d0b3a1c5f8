package analytics;

import android.content.Context;

/**
 * Details of the device that the app adds to its requests.
 */
public final class DeviceDetails {

    private DeviceDetails() {
    }

    /** The mobile network operator's name, or null when there is none (callers then send "unknown"). */
    public static String getCarrierName(Context context) {
        String name = Config.getCarrierName(context);
        // Config gives an empty string when there is no carrier name, and this turns that into
        // null.
        return name.isEmpty() ? null : name;
    }
}
