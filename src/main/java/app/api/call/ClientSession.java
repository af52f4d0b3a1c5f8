package app.api.call;

import java.util.HashMap;
import java.util.Map;

/** The calls' view of one connected client: the client, and the listeners registered through it. */
public class ClientSession<O> {
    public final com.google.android.gms.common.api.a_2.b_2 client;
    /**
     * Keyed by listener identity and tag; a second registration with the same key replaces the
     * first.
     */
    public final Map<Station.ListenerKey<?>, ListenerRegistration> listenerRegistrations = new HashMap<>();

    public ClientSession(com.google.android.gms.common.api.a_2.b_2 client) {
        this.client = client;
    }

    public com.google.android.gms.common.api.a_2.b_2 getClient() {
        return client;
    }

    public Map<Station.ListenerKey<?>, ListenerRegistration> getListenerRegistrations() {
        return listenerRegistrations;
    }
}
