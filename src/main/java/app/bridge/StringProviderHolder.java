package app.bridge;

/** Whether the string provider feature is on. */
public interface StringProviderHolder {
    /**
     * Implementations decide where the answer comes from; callers only read it.
     */
    boolean isEnabled();
}
