package com.google.android.gms.internal.measurement;

import app.bridge.ValueSupplier;

/**
 * Stand-in for an obfuscated supplier helper of the measurement library that no served build has
 * with these members: a supplier of a fixed instance, and one that keeps the first value it gets.
 */
public final class a_2 {
    private a_2() {}

    public static <T> ValueSupplier<T> zzb(final T instance) {
        return () -> instance;
    }

    public static <T> ValueSupplier<T> zza(final ValueSupplier<T> source) {
        return new ValueSupplier<T>() {
            private volatile boolean done;
            private T value;

            @Override
            public T get() {
                if (!done) {
                    synchronized (this) {
                        if (!done) {
                            value = source.get();
                            done = true;
                        }
                    }
                }
                return value;
            }
        };
    }
}
