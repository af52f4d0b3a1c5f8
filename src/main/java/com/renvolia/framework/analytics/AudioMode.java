package com.renvolia.framework.analytics;

/**
 * Where audio is playing, as reported with stream and podcast analytics events.
 */
public enum AudioMode {
    /**
     * Reported when audio plays on none of the three targets below.
     */
    DEFAULT_MODE,
    CHROMECAST_MODE,
    ANDROID_AUTO_MODE,
    ANDROID_TV_MODE
}
