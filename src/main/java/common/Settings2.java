package common;

import android.content.Context;

/**
 * Whether the SDK may fetch and sync: the user's consent as kept in
 * "norrilor_quick_shared_preferences" (written by Serendipity.consentsGranted).
 */
public class Settings2 {
    public static boolean isEnabled(Context context) {
        // Mode 0 is MODE_PRIVATE; with no stored consent the answer is false.
        return context.getSharedPreferences("norrilor_quick_shared_preferences", 0)
                .getBoolean("IS_USER_CONSENT_GRANTED", false);
    }

    public static boolean shouldSync(Context context) {
        return isEnabled(context);
    }
}
