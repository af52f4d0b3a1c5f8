package com.norrilor.serendipity.api.userdata;

/**
 * Why an export or delete of the user's data failed.
 */
public enum UserDataError {
    NETWORK_ERROR,
    NOT_INITIALISED
}
