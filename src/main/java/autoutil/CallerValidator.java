package autoutil;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which clients may browse the media service: this app, the system, and the Android
 * Auto, Wear and Assistant hosts.
 */
public class CallerValidator {

    public static final Set<String> ALLOWED_PACKAGES = new HashSet<>(Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.wearable.app",
            "com.google.android.autosimulator",
            "com.google.android.googlequicksearchbox",
            "com.google.android.carassistant"));

    public final String ownPackage;

    public CallerValidator(Context context) {
        this.ownPackage = context.getPackageName();
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        // This app's uid and the system uid pass whatever package name they give.
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        // Anyone else passes only by package name: this app's own or one in ALLOWED_PACKAGES. A
        // null package is refused.
        return callingPackage != null && (callingPackage.equals(ownPackage) || ALLOWED_PACKAGES.contains(callingPackage));
    }
}
