/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package com.sourcepoint.cmplibrary.model.exposed;

public enum ActionType {
    SHOW_OPTIONS,
    REJECT_ALL,
    ACCEPT_ALL,
    MSG_CANCEL,
    SAVE_AND_EXIT,
    PM_DISMISS
}
