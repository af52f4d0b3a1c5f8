package com.renvolia.framework.player;

import android.os.Bundle;

import java.util.EventObject;

/**
 * A player state change posted by a streaming, on-demand or cast player to its listeners: the
 * state, whether it concerns live or on-demand audio, and any extra data (metadata, progress).
 */
public class AudioEvent extends EventObject {

    public enum AudioType {
        LIVE,
        LIVE_SEEKABLE,
        ON_DEMAND
    }

    public StreamingApplication.PlayerState state;
    public AudioType type;
    /**
     * Null when built with the three-argument constructor, so listeners must check before reading
     * metadata or progress.
     */
    public Bundle data;

    public AudioEvent(Object source, StreamingApplication.PlayerState state, AudioType type) {
        this(source, state, type, null);
    }

    public AudioEvent(Object source, StreamingApplication.PlayerState state, AudioType type, Bundle data) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.state = state;
        this.type = type;
        this.data = data;
    }
}
