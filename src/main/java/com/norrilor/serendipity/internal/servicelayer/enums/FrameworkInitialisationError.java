package com.norrilor.serendipity.internal.servicelayer.enums;

/**
 * Why registering or authorising the framework with the web API failed.
 */
public enum FrameworkInitialisationError {
    AUTHENTICATION_FAIL,
    REGISTER_FAIL,
    TEAPOT
}
