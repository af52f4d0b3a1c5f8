package com.google.firebase.heartbeatinfo;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for an obfuscated heartbeat-info class of Firebase that no served build has with this
 * constructor (written from firebase.registrar.ComponentFactory): keeps the Context and the
 * heartbeat listeners it is given; sends no heartbeat.
 */
public final class b_2 {
    public final Context context;
    public final Set<HeartBeatConsumer> listeners;

    public b_2(Context context, Set<HeartBeatConsumer> listeners) {
        this.context = context;
        this.listeners = listeners;
    }
}
