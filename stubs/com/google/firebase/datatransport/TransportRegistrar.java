package com.google.firebase.datatransport;

import android.content.Context;

import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.runtime.Destination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for firebase-datatransport's registrar (the served one sends to Google's backend), as
 * firebase.registrar.ComponentFactory calls it and as the manifest's ComponentDiscoveryService
 * registers it: a(container) and the registered component set up the served transport runtime for
 * the Context and give its factory for a local destination, which no backend serves, so nothing
 * leaves the device.
 */
public class TransportRegistrar implements ComponentRegistrar {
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

    public static TransportFactory a(ComponentContainer container) {
        return factory(container.get(Context.class));
    }

    private static TransportFactory factory(Context context) {
        TransportRuntime.initialize(context);
        // The library builds this factory for its CCT backend destination, whose extras carry the
        // endpoint; this stub passes LOCAL instead, whose extras are null.
        return TransportRuntime.getInstance().newFactory(LOCAL);
    }

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(TransportFactory.class).add(Dependency.required(Context.class))
                .factory(container -> factory(container.get(Context.class))).build());
    }
}
