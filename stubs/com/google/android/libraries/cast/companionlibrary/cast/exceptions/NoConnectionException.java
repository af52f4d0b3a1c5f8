package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's NoConnectionException (the library is not served): thrown by the
 * stand-in VideoCastManager when a cast call cannot be made.
 */
public class NoConnectionException extends RuntimeException {

    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
