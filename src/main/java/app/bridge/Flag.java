package app.bridge;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named setting of the measurement library with a default value. No flag service is reachable
 * here, so a flag holds its default until set; changeCount counts the settings changes seen.
 */
public class Flag<T> {
    /**
     * Shared by all flags: one count of set() calls across every flag.
     */
    public static final AtomicInteger changeCount = new AtomicInteger();

    public final String name;
    public final T defaultValue;
    /**
     * Volatile, so a set() on one thread is seen by get() on others.
     */
    private volatile T value;

    public Flag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        value = newValue;
        changeCount.incrementAndGet();
    }
}
