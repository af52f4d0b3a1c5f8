/*
 * Converts the three-valued membership state to and from the int codes 1, 0 and -1, and maps a
 * boolean onto TRUE or FALSE.
 */
package com.norrilor.serendipity.internal.cvcql.profile;

public enum ProfileTrilean {
    TRUE, FALSE, INDETERMINATE;

    public static int getProfileTrilean(ProfileTrilean profileTrilean) {
        switch (profileTrilean) {
            case TRUE:
                return 1;
            case FALSE:
                return 0;
            case INDETERMINATE:
            // Any state other than TRUE or FALSE, which here can only be INDETERMINATE, gives -1.
            default:
                return -1;
        }
    }

    public static ProfileTrilean getProfileTrilean(boolean bool) {
        return bool ? TRUE : FALSE;
    }

    public static ProfileTrilean getProfileTrilean(int profileTriString) {
        switch (profileTriString) {
            case 1:
                return TRUE;
            case 0:
                return FALSE;
            case -1:
            // Unknown codes fall back to INDETERMINATE, so 5 maps the same way as -1.
            default:
                return INDETERMINATE;
        }
    }
}
