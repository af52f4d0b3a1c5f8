/*
 * Adapts a SessionProvider2 to the SessionProviderStub calls by forwarding each one to the
 * provider.
 */
package app.cast;

public final class SessionProviderStub2 extends SessionProviderStub {

    public final SessionProvider2 provider;

    public SessionProviderStub2(final SessionProvider2 provider) {
        this.provider = provider;
    }

    @Override
    public final wrapper.IObjectWrapper createSession(final String packageName) {
        final CastSession2 session = provider.createSession(packageName);
        // A null session yields a null wrapper instead of calling getWrapper on null.
        return session != null ? session.getWrapper() : null;
    }

    @Override
    public final String getSessionId() {
        return provider.getCategory();
    }

    @Override
    public final boolean isSessionActive() {
        return provider.isSessionRecoverable();
    }

}
