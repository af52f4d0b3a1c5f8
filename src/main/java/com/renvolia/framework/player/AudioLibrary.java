package com.renvolia.framework.player;

/**
 * Which player a service's binder uses: Android's MediaPlayer or ExoPlayer.
 */
public enum AudioLibrary {
    NATIVE,
    /**
     * Selects ExoStreamPlayer for the live stream in StreamingService.
     */
    EXO
}
