package config;

/**
 * Defaults of an action notification: no label of its own and no count to show.
 */
public final class Defaults {

    private Defaults() {
    }

    /**
     * These statics are not final; a write changes the default for every later reader.
     */
    public static String label = "";
    public static int count = 0;
}
