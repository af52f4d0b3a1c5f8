package com.google.firebase.datatransport;

import android.content.Context;

import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.runtime.Destination;
import com.google.android.datatransport.runtime.TransportRuntime;

import components.Container;

/**
 * Stand-in for firebase-datatransport's registrar (not served), as firebase.registrar.ComponentFactory
 * calls it: a(container) sets up the served transport runtime for the container's Context and gives
 * its factory for a local destination, which no backend serves, so nothing leaves the device.
 */
public class TransportRegistrar {
    static final Destination LOCAL = new Destination() {
        @Override
        public String getName() {
            return "local";
        }

        @Override
        public byte[] getExtras() {
            return null;
        }
    };

    public static TransportFactory a(Container container) {
        TransportRuntime.initialize(container.get(Context.class));
        return TransportRuntime.getInstance().newFactory(LOCAL);
    }
}
