package components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for an obfuscated Firebase components build's empty provider: gives null.
 */
public final class EmptyProvider implements Provider<Object> {

    public static final EmptyProvider INSTANCE = new EmptyProvider();

    @Override
    public Object get() {
        return null;
    }
}
