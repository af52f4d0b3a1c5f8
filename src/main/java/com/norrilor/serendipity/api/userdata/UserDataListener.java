package com.norrilor.serendipity.api.userdata;

/**
 * Result of exportUserData (the export id) and deleteUserData (an empty string).
 */
public interface UserDataListener {
    /**
     * On delete, result is an empty string, and that still means success.
     */
    void onSuccess(String result);

    void onError(UserDataError error, String errorMessage);
}
