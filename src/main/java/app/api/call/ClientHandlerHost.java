package app.api.call;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import common.ConnectionSettings;

/** A client's connection: its api clients, its calls, and the state that handles them. */
public final class ClientHandlerHost {
    public final Lock lock;
    public final Condition condition;
    public final Context context;
    public final ConnectionSettings settings;
    public final Map<Api<?>, Boolean> apiFlags;
    public final GoogleApiAvailabilityLight availability;
    public final Api.AbstractClientBuilder<?, ?> clientBuilder;
    /**
     * One client per client key.
     */
    public final Map<Api.AnyClientKey<?>, com.google.android.gms.common.api.a_2.f_2> clients;
    public final ClientCallRecord callHandler = new ClientCallRecord();
    public ConnectionStateHandler state;

    public ClientHandlerHost(Context context, Lock lock, ConnectionSettings settings, Map<Api<?>, Boolean> apiFlags,
            GoogleApiAvailabilityLight availability, Api.AbstractClientBuilder<?, ?> clientBuilder,
            Map<Api.AnyClientKey<?>, com.google.android.gms.common.api.a_2.f_2> clients) {
        this.context = context;
        this.lock = lock;
        // Belongs to the shared lock, so it may only be signalled or awaited while that lock is
        // held.
        this.condition = lock.newCondition();
        this.settings = settings;
        this.apiFlags = apiFlags;
        this.availability = availability;
        this.clientBuilder = clientBuilder;
        this.clients = clients;
        // Every host starts in the connecting state.
        this.state = new ConnectingState(this);
    }
}
