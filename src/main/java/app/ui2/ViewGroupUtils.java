package app.ui2;

import android.os.Build;
import android.view.ViewGroup;

public class ViewGroupUtils {

    // Cleared once the call turns out to be unavailable on this release
    public static boolean sSuppressLayoutAllowed = true;

    /**
     * From SDK 29 the call is made directly. Before that, the first NoSuchMethodError stops all
     * later attempts in this process.
     */
    public static void suppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else if (sSuppressLayoutAllowed){
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                sSuppressLayoutAllowed = false;
            }
        }
    }


}
