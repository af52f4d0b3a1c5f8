// Stand-in for Google Play services' Cast framework module (a host program, not rebuilt), the entry
// that the served framework instantiates through DynamiteModule (local descriptor in
// stubs/com/google/android/gms/dynamite/descriptors). A phone that finds no cast device: the cast
// context's merged route selector holds the categories of the session providers it is given, and
// its session manager has no current session, keeps its listeners and never calls them.
package com.google.android.gms.cast.framework.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.zzaa;
import com.google.android.gms.cast.framework.zzac;
import com.google.android.gms.cast.framework.zzae;
import com.google.android.gms.cast.framework.zzak;
import com.google.android.gms.cast.framework.zzam;
import com.google.android.gms.cast.framework.zzao;
import com.google.android.gms.cast.framework.zzas;
import com.google.android.gms.cast.framework.zzs;
import com.google.android.gms.cast.framework.zzu;
import com.google.android.gms.cast.framework.zzx;
import com.google.android.gms.cast.framework.media.internal.zzi;
import com.google.android.gms.cast.framework.media.internal.zzk;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.cast.zzah;
import com.google.android.gms.internal.cast.zzaj;

import java.util.HashMap;
import java.util.Map;

public class CastDynamiteModuleImpl extends Binder implements zzah {

    public CastDynamiteModuleImpl() {
        attachInterface(this, "com.google.android.gms.cast.framework.internal.ICastDynamiteModule");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** newCastContextImpl */
    @Override
    public zzx zze(IObjectWrapper context, CastOptions options, zzaj router, Map providers) {
        return new CastContextImpl(providers);
    }

    /** newCastSessionImpl: sessions come from a cast device, and none is found. */
    @Override
    public zzaa zzf(CastOptions options, IObjectWrapper session, zzu listener) {
        return null;
    }

    /** newReconnectionServiceImpl: there is no session to reconnect. */
    @Override
    public com.google.android.gms.cast.framework.zzah zzg(IObjectWrapper service, IObjectWrapper sessionManager, IObjectWrapper discoveryManager) {
        return null;
    }

    /** newSessionImpl */
    @Override
    public zzak zzh(String category, String sessionId, zzas provider) {
        return null;
    }

    /** newFetchBitmapTaskImpl: images of a session's media notification. */
    @Override
    public zzi zzi(IObjectWrapper task, zzk callback, int width, int height, boolean upscale, long maxBytes, int a, int b, int c) {
        return null;
    }

    static class CastContextImpl extends Binder implements zzx {
        final SessionManagerImpl sessionManager = new SessionManagerImpl();
        Map<String, IBinder> providers;

        CastContextImpl(Map<String, IBinder> providers) {
            this.providers = providers;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The merged route selector, as a bundle: the control categories of the session providers. */
        @Override
        public Bundle zze() {
            return new MediaRouteSelector.Builder().addControlCategories(providers.keySet()).build().asBundle();
        }

        /** The discovery manager: only the reconnection service asks for it, and none runs without a session. */
        @Override
        public zzae zzf() {
            return null;
        }

        @Override
        public zzam zzg() {
            return sessionManager;
        }

        /** The app's visibility matters to a cast session only, and none starts. */
        @Override
        public void zzh(zzs listener) {
        }

        /** setReceiverApplicationId: the session providers for the new id. */
        @Override
        public void zzi(String receiverApplicationId, Map providers) {
            this.providers = providers;
        }
    }

    static class SessionManagerImpl extends Binder implements zzam {
        /** Listeners by the app's listener that each wraps. */
        final Map<Object, zzao> sessionListeners = new HashMap<>();
        final Map<Object, zzac> castStateListeners = new HashMap<>();

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The cast state. */
        @Override
        public int zze() {
            return CastState.NO_DEVICES_AVAILABLE;
        }

        /** The current session: none. */
        @Override
        public IObjectWrapper zzf() {
            return ObjectWrapper.wrap(null);
        }

        @Override
        public IObjectWrapper zzg() {
            return ObjectWrapper.wrap(this);
        }

        @Override
        public void zzh(zzac listener) throws RemoteException {
            castStateListeners.put(ObjectWrapper.unwrap(listener.zzb()), listener);
        }

        @Override
        public void zzi(zzao listener) throws RemoteException {
            sessionListeners.put(ObjectWrapper.unwrap(listener.zzb()), listener);
        }

        /** endCurrentSession: there is none. */
        @Override
        public void zzj(boolean stopCasting, boolean fromUser) {
        }

        @Override
        public void zzk(zzac listener) throws RemoteException {
            castStateListeners.remove(ObjectWrapper.unwrap(listener.zzb()));
        }

        @Override
        public void zzl(zzao listener) throws RemoteException {
            sessionListeners.remove(ObjectWrapper.unwrap(listener.zzb()));
        }

        /** startSession: no cast device to start one on. */
        @Override
        public void zzm(Bundle extras) {
        }
    }
}
