/*
 * Adapts one target object to many callback interfaces: every method casts target to the type it
 * needs, so only the methods matching the target's real type may be called, and any other throws
 * ClassCastException. The Handler-style methods forward to a Handler, and the session listener
 * methods update state held by the target and emit numbered events. then turns a result Bundle
 * into a string or an IOException, and the connection callbacks change ApiClientImpl state while
 * holding its lock. accept uses tag to pick between a List target and a PendingIntent target.
 */
package app.timed;

import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.internal.featurehighlight.g_2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.cast.d4_2;
import com.google.android.gms.internal.cast.k2_2;
import com.google.android.gms.internal.cast.l9_2;
import com.google.android.gms.internal.cast.m9_2;
import com.google.android.gms.internal.cast.n9_2;
import com.google.android.gms.internal.cast.u2_2;
import com.google.android.gms.internal.location.z_2;

import app.api.call.ApiClientImpl;
import app.api.call.ClientCallbacks;
import app.api.call.ThrowingBiConsumer;
import app.cast.CastSession;
import app.cast.Checks;
import app.cast.Session;
import app.cast.SessionManagerListener;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import com.google.android.gms.common.internal.Preconditions;
import location.LocationCallbackAdapter;
import registration.RegistrationStore;
import tasks.CancelCallback;
import tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CallbackAdapter
        implements ContinueListeningFragment,
        ClientCallbacks,
        SessionManagerListener,
        g_2,
        ThrowingBiConsumer,
        OnSuccessListener,
        CancelCallback,
        Continuation {
    /**
     * The only state the methods use, cast again at each use; the caller must supply the type that
     * the invoked interface expects.
     */
    public final Object target;
    /**
     * Read only by accept, where 4 picks the List path and any other value picks the PendingIntent
     * path.
     */
    public final int tag;

    public CallbackAdapter(final Object target, final int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void accept(final Object arg0, final Object arg1) throws RemoteException {
        final z_2 client = (z_2) arg0;
        switch (tag) {
            // With tag 4 the target must be a List, and it goes to zzy with a callback built with
            // the extra argument 0.
            case 4: {
                TaskCompletionSource completionSource = (TaskCompletionSource) arg1;
                LocationCallbackAdapter callback =
                        new LocationCallbackAdapter(completionSource, 0);
                List requests = (List) target;
                client.zzy(requests, callback);
                break;
            }
            // Any other tag, for example 7, needs a PendingIntent target, which goes to zzu with a
            // callback built only from the completion source.
            default:
                final LocationCallbackAdapter callback;
                final TaskCompletionSource completionSource = (TaskCompletionSource) arg1;
                callback = new LocationCallbackAdapter(completionSource);
                final PendingIntent intent = (PendingIntent) target;
                client.zzu(intent, callback);
        }
    }

    /**
     * This and the other Handler-style methods pass straight to the Handler target and return its
     * results unchanged, including false from post or send when the Handler cannot queue the work.
     */
    @Override
    public final Looper getLooper() {
        return ((Handler) target).getLooper();
    }

    @Override
    public final Message obtainMessage(int what) {
        return ((Handler) target).obtainMessage(what);
    }

    /**
     * Cancelling the task cancels the cancelToken of the TaskCompletionSource target.
     */
    @Override
    public final void onCanceled() {
        ((TaskCompletionSource) target).cancelToken.cancel();
    }

    @Override
    public final void onSessionEnded(final Session session, final int error) {
        CastSession cast = (CastSession) session;
        // Ended, resume-failed and start-failed all go to the same static a with the session and
        // error code.
        k2_2.a((k2_2) target, cast, error);
    }

    @Override
    public void onSessionEnding(final Session session) {
        CastSession cast = (CastSession) session;
    }

    @Override
    public final void onSessionResumeFailed(final Session session, final int error) {
        CastSession cast = (CastSession) session;
        k2_2.a((k2_2) target, cast, error);
    }

    @Override
    public final void onSessionResumed(final Session session, final boolean wasSuspended) {
        CastSession cast = (CastSession) session;
        k2_2 manager = (k2_2) target;
        manager.d(cast);
        // This throws NullPointerException before any event is built if d left f null.
        Preconditions.checkNotNull(((k2_2) target).f);
        manager = (k2_2) target;

        // The event is built from f and wasSuspended and sent with code 227; the other handlers
        // use 221 for starting, 222 for started, 225 for suspended and 226 for resuming.
        Object event = manager.b.zzb(manager.f, wasSuspended);

        ((k2_2) target).a.zzb((d4_2) event, 227);
        k2_2.b((k2_2) target);
        ((k2_2) target).f();
    }

    @Override
    public void onSessionResuming(final Session session, final String receiverApplicationId) {
        CastSession cast = (CastSession) session;
        SharedPreferences localPrefs = ((k2_2) target).e;
        // Create a new session if it has not been created yet or it is not valid.
        if (((k2_2) target).i(receiverApplicationId)) {
            // If i accepts the receiver id, the current f is kept as it is.
            k2_2.g.d("Use the existing ApplicationAnalyticsSession if it is available and valid.");
            Preconditions.checkNotNull(((k2_2) target).f);
        } else {
            k2_2 sessionManager = (k2_2) target;
            // Otherwise f is reloaded from the shared preferences and i is checked again with the
            // same id.
            sessionManager.f = u2_2.zzb(localPrefs);
            if (((k2_2) target).i(receiverApplicationId)) {
                k2_2.g.d("Use the restored ApplicationAnalyticsSession if it is valid.");
                Preconditions.checkNotNull(((k2_2) target).f);
                // When the reloaded f is accepted, the static zza is set to one past its zzd, so a
                // zzd of 4 gives 5.
                u2_2.zza = ((k2_2) target).f.zzd + 1L;
            } else {
                // If the reloaded f is also rejected, a new one is made, stamped with c() and
                // given the receiver id.
                k2_2.g.d("The restored ApplicationAnalyticsSession is not valid, create a new one.");
                ((k2_2) target).f = u2_2.zza();
                ((k2_2) target).f.zzb = k2_2.c();
                ((k2_2) target).f.zzf = receiverApplicationId;
            }
        }

        // Every branch above leaves f assigned, and this check runs before the 226 event is built
        // from it.
        Preconditions.checkNotNull(((k2_2) target).f);
        Object event = ((k2_2) target).b.zzc(((k2_2) target).f);
        ((k2_2) target).a.zzb((d4_2) event, 226);
    }

    @Override
    public final void onSessionStartFailed(final Session session, final int error) {
        CastSession cast = (CastSession) session;
        k2_2.a((k2_2) target, cast, error);
    }

    @Override
    public final void onSessionStarted(final Session session, final String receiverApplicationId) {
        CastSession cast = (CastSession) session;
        ((k2_2) target).d(cast);
        k2_2 manager = (k2_2) target;
        // f must be non-null after d(cast), because the next line writes the receiver id into it
        // before the 222 event is built.
        u2_2 analyticsSession = manager.f;
        analyticsSession.zzf = receiverApplicationId;
        Object event = manager.b.zza(analyticsSession);
        ((k2_2) target).a.zzb((d4_2) event, 222);
        k2_2.b((k2_2) target);
        ((k2_2) target).f();
    }

    @Override
    public final void onSessionStarting(final Session session) {
        CastSession cast = (CastSession) session;
        // An existing f only causes a warning; e(cast) still runs and the 221 event is built from
        // the f that follows.
        if (((k2_2) target).f != null) {
            k2_2.g.w("Start a session while there's already an active session. Create a new one.");
        }
        ((k2_2) target).e(cast);
        Object event = ((k2_2) target).b.zzd(((k2_2) target).f);
        ((k2_2) target).a.zzb((d4_2) event, 221);
    }

    @Override
    public final void onSessionSuspended(final Session session, final int reason) {
        CastSession cast = (CastSession) session;
        ((k2_2) target).d(cast);
        Preconditions.checkNotNull(((k2_2) target).f);
        Object event = ((k2_2) target).b.zze(((k2_2) target).f, reason);
        ((k2_2) target).a.zzb((d4_2) event, 225);
        k2_2.b((k2_2) target);
        k2_2 analyticsSession = (k2_2) target;
        // After the 225 event, c is removed from d's pending callbacks.
        analyticsSession.d.removeCallbacks(analyticsSession.c);
    }

    @Override
    public final void onSuccess(Object o) {
        // The Void result is ignored; success is passed on as a cancellation of the CancelCallback
        // target.
        Void result = (Void) o;
        ((CancelCallback) target).onCanceled();
    }

    @Override
    public final boolean post(final Runnable runnable) {
        return ((Handler) target).post(runnable);
    }

    @Override
    public final boolean postDelayed(final Runnable runnable, final long delayMillis) {
        return ((Handler) target).postDelayed(runnable, delayMillis);
    }

    @Override
    public final void removeCallbacksAndMessages(final Object token) {
        ((Handler) target).removeCallbacksAndMessages(token);
    }

    @Override
    public final void removeMessages(int what) {
        ((Handler) target).removeMessages(what);
    }

    @Override
    public final boolean sendEmptyMessage(int what) {
        return ((Handler) target).sendEmptyMessage(what);
    }

    @Override
    public final boolean sendEmptyMessageAtTime(int what, long when) {
        return ((Handler) target).sendEmptyMessageAtTime(what, when);
    }

    @Override
    public final Object then(Task task) throws Exception {
        Objects.requireNonNull((RegistrationStore) target);
        // An IOException stored in the task is rethrown as it is, and other failures surface as
        // getResult throws them.
        Bundle bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);
        if (bundle == null) {
            // A null Bundle is reported the same way as a Bundle that matches none of the keys
            // below.
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }

        // Keys are checked in order: registration_id wins, then unregistered, and error is read
        // only if neither is present.
        String string = bundle.getString("registration_id");
        if (string != null) {
            return string;
        }

        string = bundle.getString("unregistered");
        if (string != null) {
            return string;
        }

        string = bundle.getString("error");
        // The error value RST becomes INSTANCE_ID_RESET, and any other error value, for example X,
        // becomes the message of the IOException.
        if ("RST".equals(string)) {
            throw new IOException("INSTANCE_ID_RESET");
        }

        if (string != null) {
            throw new IOException(string);
        }

        // A Bundle with none of the three keys ends with SERVICE_NOT_AVAILABLE.
        String obj = String.valueOf(bundle);
        new StringBuilder(obj.length() + 21);
        new Throwable();
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /**
     * The failure result is stored and callbacks are notified while the target's lock is held.
     */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        ((ApiClientImpl) target).lock.lock();
        try {
            ((ApiClientImpl) target).connectionResult = result;
            ApiClientImpl.notifyCallbacks((ApiClientImpl) target);
        } finally {
            ((ApiClientImpl) target).lock.unlock();
        }
    }

    @Override
    public final void onConnected(final Bundle bundle) {
        ((ApiClientImpl) target).lock.lock();
        try {
            // The first hint is stored as given; a later non-null Bundle is merged with putAll, so
            // its keys overwrite earlier ones, and a later null is ignored.
            if (((ApiClientImpl) target).connectionHint == null) {
                ((ApiClientImpl) target).connectionHint = bundle;
            } else if (bundle != null) {
                // merge bundles
                ((ApiClientImpl) target).connectionHint.putAll(bundle);
            }
            ((ApiClientImpl) target).connectionResult = ConnectionResult.RESULT_SUCCESS;
            // Notification happens inside the lock, after connectionResult is set to success.
            ApiClientImpl.notifyCallbacks((ApiClientImpl) target);
        } finally {
            ((ApiClientImpl) target).lock.unlock();
        }
    }

    @Override
    public final void onConnectionSuspended(final int i, final boolean reconnecting) {
        ((ApiClientImpl) target).lock.lock();
        try {
            // Only a suspension that arrives while not already suspended, after a successful
            // lastConnectionResult, is reported to callbacks; the early return keeps both results.
            if (!((ApiClientImpl) target).suspended
                    && ((ApiClientImpl) target).lastConnectionResult != null
                    && ((ApiClientImpl) target).lastConnectionResult.isSuccess()) {
                ((ApiClientImpl) target).suspended = true;
                ((ApiClientImpl) target).callbacks.onConnectionSuspended(i);
                // A second suspension, or one with no earlier success, clears the flag, passes
                // reconnecting to the delegate and nulls both results.
                return;
            }
            ((ApiClientImpl) target).suspended = false;
            ((ApiClientImpl) target).delegate.onConnectionSuspended(i, reconnecting);
            ((ApiClientImpl) target).lastConnectionResult = null;
            ((ApiClientImpl) target).connectionResult = null;
        } finally {
            ((ApiClientImpl) target).lock.unlock();
        }
    }

    @Override
    public final void zza() {
        // Nothing happens unless g is set; otherwise b is checked and a new m9_2 wrapping this
        // adapter is handed to zzj.
        if (!((n9_2) target).g) {
            return;
        }
        Checks.check(((n9_2) target).b);
        ((n9_2) target).e.zzj(new m9_2(this));
    }

    @Override
    public final void zzb() {
        // Same guard and check as zza, but a new l9_2 wrapping this adapter is handed to zzi.
        if (!((n9_2) target).g) {
            return;
        }
        Checks.check(((n9_2) target).b);
        ((n9_2) target).e.zzi(new l9_2(this));
    }

    /**
     * The remaining obtainMessage overloads also forward their arguments unchanged to the Handler
     * target.
     */
    @Override
    public final Message obtainMessage(int what, Object obj) {
        return ((Handler) target).obtainMessage(what, obj);
    }

    @Override
    public final Message obtainMessage(int what, int arg1, int arg2) {
        return ((Handler) target).obtainMessage(what, arg1, arg2);
    }

    @Override
    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return ((Handler) target).obtainMessage(what, arg1, arg2, obj);
    }

}
