package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (the library is not served): thrown by the
 * stand-in VideoCastManager when a cast call cannot be made.
 */
public class TransientNetworkDisconnectionException extends RuntimeException {

    public TransientNetworkDisconnectionException() {
        super();
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
