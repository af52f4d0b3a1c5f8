package app.bridge;

/** The feature's default: off. */
public final class DefaultStringProviderHolder implements StringProviderHolder {
    @Override
    public boolean isEnabled() {
        // Constant, so this holder never turns the feature on.
        return false;
    }
}
