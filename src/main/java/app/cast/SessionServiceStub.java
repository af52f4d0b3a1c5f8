/*
 * Serves the session calls for one CastSession2 by forwarding each call, arguments unchanged, to
 * the matching method on that session, which is fixed at construction; the stub keeps no state of
 * its own.
 */
package app.cast;

import android.os.Bundle;

public final class SessionServiceStub extends RemoteStubBase {

    public final CastSession2 session;

    public SessionServiceStub(final CastSession2 session) {
        this.session = session;
    }

    /**
     * Returns the held session itself wrapped as an object, not this stub, so a caller can unwrap
     * it back to the CastSession2.
     */
    @Override
    public final wrapper.IObjectWrapper wrapSession() {
        return wrapper.ObjectWrapper.wrap(session);
    }

    @Override
    public final void setSessionFlag(final boolean enable) {
        session.setSessionFlag(enable);
    }

    @Override
    public final void setSessionExtras(final Bundle extras) {
        session.setSessionExtras(extras);
    }

    @Override
    public final void setSessionOptions(final Bundle options) {
        session.setSessionOptions(options);
    }

    @Override
    public final long getRemainingTimeMs() {
        return session.getSessionRemainingTimeMs();
    }

    @Override
    public final void setSessionState(final Bundle state) {
        session.setSessionState(state);
    }

    @Override
    public final void setSessionConfig(final Bundle config) {
        session.setSessionConfig(config);
    }

    @Override
    public final void setSessionMetadata(final Bundle metadata) {
        session.setSessionMetadata(metadata);
    }

}
