package com.norrilor.serendipity.api;

/**
 * Why a Serendipity call handed to a {@link SerendipityListener} failed.
 */
public enum SerendipityError {
    USER_DID_NOT_CONSENT,
    NOT_INITIALISED
}
