package app.bridge;

/** Builder of a SettingsMessage, starting from the default instance. */
public final class SettingsEditor implements MessageLike {
    public final SettingsMessage instance;

    /**
     * The argument is ignored; every editor starts from the default instance.
     */
    public SettingsEditor(Object unused) {
        instance = SettingsMessage.getDefaultInstance();
    }
}
