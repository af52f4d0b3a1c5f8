/*
 * When an observer subscribes, this registers a connectivity-change receiver bound to that
 * emitter, attaches a cancellable for disposal and emits the provider's current state once. Each
 * subscription gets its own receiver.
 */
package app.media2;

import android.content.Context;
import android.content.IntentFilter;

import com.welredor.android.network.NetworkConnectivityProviderImpl;
import com.welredor.android.network.NetworkConnectivityProviderImpl$createBroadcastReceiver$1;

import connectivity.ReceiverCancellable;

import rx.ObservableEmitter;
import rx.ObservableOnSubscribe;

public final class NetworkConnectivityEmitter implements androidx.mediarouter.media.m_2.b_2, ObservableOnSubscribe {

    public final Object context;
    public final Object provider;

    public NetworkConnectivityEmitter(Object provider, Object context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        NetworkConnectivityProviderImpl provider = (NetworkConnectivityProviderImpl) this.provider;
        Context context = (Context) this.context;
        NetworkConnectivityProviderImpl$createBroadcastReceiver$1 receiver = new NetworkConnectivityProviderImpl$createBroadcastReceiver$1(provider,
                emitter);
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // ReceiverCancellable is given the context, receiver and provider, the objects needed to
        // undo this registration when the subscription is disposed.
        emitter.setCancellable(new ReceiverCancellable(context, receiver, provider));
        // Emit the current state right away unless the subscriber is already gone.
        if (!emitter.isDisposed()) {
            // The initial value comes from the provider itself, so observers receive a state
            // before any broadcast arrives.
            emitter.onNext(provider.a(provider.b));
        }
    }
}
