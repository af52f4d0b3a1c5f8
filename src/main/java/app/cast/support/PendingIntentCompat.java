/*
 * Picks the PendingIntent mutability flag for the running Android version once, at class load, and
 * wraps PendingIntent.getActivity unchanged.
 */
package app.cast.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentCompat {
	// FLAG_MUTABLE on Android S and later, including S preview builds on API 30
	public static final int MUTABILITY_FLAG;

	static {
		int i = Build.VERSION.SDK_INT;
		// Example: SDK 30 with codename "S" qualifies as a single letter in S..Z, while SDK 30
		// release builds report "REL" and do not.
		if (i >= 31 || (i >= 30 && Build.VERSION.CODENAME.length() == 1 && Build.VERSION.CODENAME.charAt(0) >= 'S' && Build.VERSION.CODENAME.charAt(0) <= 'Z')) {
			// PendingIntent.FLAG_MUTABLE, 0x02000000.
			MUTABILITY_FLAG = 33554432;
		} else {
			MUTABILITY_FLAG = 0;
		}
	}

	public static PendingIntent getActivityPendingIntent(Context context, int i, Intent intent, int i2) {
		// MUTABILITY_FLAG is not added here, so callers must include it in i2 themselves.
		return PendingIntent.getActivity(context, i, intent, i2);
	}
}
