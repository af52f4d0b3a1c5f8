package media.browser;

import android.content.Context;

public class CallerChecker {
    public CallerChecker(Context context) {
    }

    /**
     * Bepaalt of een aanroeper is toegestaan.
     *
     */
    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        // Sta het systeem toe.
        if (android.os.Process.SYSTEM_UID == callingUid) {
            return true;
        }

        // Sta deze app zelf toe.
        if (android.os.Process.myUid() == callingUid) {
            return true;
        }

        // Sta aanroepen met de eigen pakketnaam toe.
        String applicationPackage = context.getApplicationContext().getPackageName();
        // A matching name alone is not enough; the UID must also own that package, since
        // callingPackage comes from the caller.
        if (applicationPackage.equals(callingPackage)
                && packageBelongsToUid(context, callingPackage, callingUid)) {
            return true;
        }

        // Sta Android Auto toe door op pakketnaam te controleren.
        final String CAST_PACKAGE_NAME = "com.google.android.projection.gearhead";
        // callingPackage must not be null when this line is reached, or equals throws
        // NullPointerException.
        if (callingPackage.equals(CAST_PACKAGE_NAME)
                && packageBelongsToUid(context, callingPackage, callingUid)) {
            return true;
        }

        // Every other caller is rejected.
        return false;
    }

    private static boolean packageBelongsToUid(Context context, String packageName, int uid) {
        // getPackagesForUid gives null for an unknown UID, treated as no match.
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages == null) {
            return false;
        }
        for (String p : packages) {
            if (p.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
