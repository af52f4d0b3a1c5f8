package analytics;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Values that each analytics event carries: its own id and the device's volume and network
 * operator. Operator values are "" when the device has none, since each is written as XML text.
 */
public final class Config {

    private Config() {
    }

    /** A new id for each event. */
    public static String getEventId() {
        return UUID.randomUUID().toString();
    }

    /** The music stream's volume. */
    public static int getCurrentVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    /** Mobile country code: the first three digits of the network operator. */
    public static String getCarrierMobileCountryCode(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** Mobile network code: the digits of the network operator after the country code. */
    public static String getCarrierMobileNetworkCode(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = telephony(context);
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager manager = telephony(context);
        String operator = manager != null ? manager.getNetworkOperator() : null;
        return operator != null ? operator : "";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
