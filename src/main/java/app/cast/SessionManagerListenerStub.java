/*
 * Receives session lifecycle events whose session arrives wrapped as an object, unwraps it, and
 * passes it on to a typed SessionManagerListener only when it is an instance of the class given at
 * construction. Every notify method takes the same three steps: unwrap and cast to CastSession2,
 * check the type against sessionClass, then call the matching listener callback with the session
 * cast to T and any reason, error code, id or resume flag unchanged. Sessions of other types, null
 * sessions and a null listener all end without a callback.
 */
package app.cast;

import android.os.RemoteException;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class SessionManagerListenerStub<T extends CastSession2> extends ListenerStubBase {

    /**
     * Acts as the filter: only sessions that are instances of this class reach the listener, and
     * its cast method turns them into T without an unchecked cast.
     */
    public final Class<T> sessionClass;
    /**
     * May be null, in which case each event is dropped after the type check.
     */
    @NotOnlyInitialized
    public final SessionManagerListener<T> listener;

    public SessionManagerListenerStub(final SessionManagerListener<T> listener, final Class<T> sessionClass) {
        this.listener = listener;
        this.sessionClass = sessionClass;
    }

    /**
     * Wraps the listener, not this stub, so the receiving side gets the callback target itself.
     */
    @Override
    public final wrapper.IObjectWrapper wrapListener() {
        return wrapper.ObjectWrapper.wrap(listener);
    }

    @Override
    public final void notifySessionEnded(final wrapper.IObjectWrapper session, final int reason) throws RemoteException {
        // The cast to CastSession2 throws ClassCastException if the unwrapped object is some other
        // type; a null result passes the cast.
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        // isInstance is false for null, so a null session never reaches the listener; with
        // sessionClass set to a subclass, sessions of any other subclass are skipped without
        // notice.
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionEnded(sessionClass.cast(sessionImpl), reason);
            }
        }
    }

    @Override
    public final void notifySessionEnding(final wrapper.IObjectWrapper session) throws RemoteException {
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionEnding(sessionClass.cast(sessionImpl));
            }
        }
    }

    @Override
    public final void notifySessionResumeFailed(final wrapper.IObjectWrapper session, final int reason) throws RemoteException {
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionResumeFailed(sessionClass.cast(sessionImpl), reason);
            }
        }
    }

    @Override
    public final void notifySessionResumed(final wrapper.IObjectWrapper session, final boolean wasSuspended) throws RemoteException {
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionResumed(sessionClass.cast(sessionImpl), wasSuspended);
            }
        }
    }

    @Override
    public final void notifySessionResuming(final wrapper.IObjectWrapper session, final String sessionId) throws RemoteException {
        // sessionId is passed on as received, with no null or empty check.
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionResuming(sessionClass.cast(sessionImpl), sessionId);
            }
        }
    }

    @Override
    public final void notifySessionStartFailed(final wrapper.IObjectWrapper sessionImpl, final int errorCode) throws RemoteException {
        final CastSession2 session = (CastSession2) wrapper.ObjectWrapper.unwrap(sessionImpl);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionStartFailed(sessionClass.cast(session), errorCode);
            }
        }
    }

    @Override
    public final void notifySessionStarted(final wrapper.IObjectWrapper session, final String sessionId) throws RemoteException {
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionStarted(sessionClass.cast(sessionImpl), sessionId);
            }
        }
    }

    @Override
    public final void notifySessionStarting(final wrapper.IObjectWrapper session) throws RemoteException {
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionStarting(sessionClass.cast(sessionImpl));
            }
        }
    }

    @Override
    public final void notifySessionSuspended(final wrapper.IObjectWrapper session, final int reason) throws RemoteException {
        final CastSession2 sessionImpl = (CastSession2) wrapper.ObjectWrapper.unwrap(session);
        if (sessionClass.isInstance(sessionImpl)) {
            if (listener != null) {
                listener.onSessionSuspended(sessionClass.cast(sessionImpl), reason);
            }
        }
    }

}
