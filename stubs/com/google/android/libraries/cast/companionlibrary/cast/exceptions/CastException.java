package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's CastException (the library is not served): thrown by the
 * stand-in VideoCastManager when a cast call cannot be made.
 */
public class CastException extends RuntimeException {

    public CastException() {
        super();
    }

    public CastException(String message) {
        super(message);
    }
}
