package app.api.call;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.TaskCompletionSource;

/** How a listener is registered with a client and how it is removed again. */
public final class ListenerRegistration {
    public final Register register;
    public final Unregister unregister;

    public ListenerRegistration(Register register, Unregister unregister) {
        this.register = register;
        this.unregister = unregister;
    }

    /** Registers the held listener; the client must offer the required features. */
    public abstract static class Register {
        public final Station<?> holder;
        public final Feature[] features;
        public final boolean registerable;

        public Register(Station<?> holder, Feature[] features, boolean registerable) {
            this.holder = holder;
            this.features = features;
            this.registerable = registerable;
        }

        /**
         * Completes the source when registration ends; a RemoteException means the remote call
         * failed.
         */
        public abstract void registerListener(com.google.android.gms.common.api.a_2.b_2 client,
                TaskCompletionSource<Void> source) throws RemoteException;

        public Station.ListenerKey<?> getListenerKey() {
            // Null once the holder has been cleared.
            return holder.getListenerKey();
        }

        public Feature[] getRequiredFeatures() {
            // Returns the array itself, not a copy.
            return features;
        }

        public boolean canRegister() {
            return registerable;
        }

        public void clearListener() {
            // Drops both the listener and its key, so getListenerKey then returns null.
            holder.clear();
        }
    }

    /** Removes the listener; the source completes with whether one was removed. */
    public abstract static class Unregister {
        public abstract void unregisterListener(com.google.android.gms.common.api.a_2.b_2 client,
                TaskCompletionSource<Boolean> source) throws RemoteException;
    }
}
