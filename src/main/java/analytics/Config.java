package analytics;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** Device facts that the analytics events carry: an event id, the media volume and the mobile carrier. */
public final class Config {

    private Config() {
    }

    /** A new id for each event. */
    public static String getEventId() {
        return UUID.randomUUID().toString();
    }

    /** The media stream's volume, 0 when unknown. */
    public static int getCurrentVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The value is a step index on STREAM_MUSIC's own scale (0 up to that stream's maximum),
        // not a percentage.
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static String networkOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // Gives an empty string instead of null, so the two code helpers below need no null check.
        return operator == null ? "" : operator;
    }

    /** The mobile country code: the first three digits of the network operator. */
    public static String getCarrierMobileCountryCode(Context context) {
        String operator = networkOperator(context);
        // For example "310260" gives "310". Fewer than three characters give an empty string.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** The mobile network code: the digits after the country code. */
    public static String getCarrierMobileNetworkCode(Context context) {
        String operator = networkOperator(context);
        // For example "310260" gives "260". Exactly three characters leave no network code, so the
        // result is empty.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * Never null: gives an empty string when there is no telephony service or no name.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
