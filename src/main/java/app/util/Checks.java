package app.util;

import java.util.Objects;

/** Argument checks of the player controls. */
public final class Checks {

    private Checks() {
    }

    public static <T> T checkNotNull(T reference) {
        // Throws NullPointerException on null, else returns the argument so calls can chain.
        return Objects.requireNonNull(reference);
    }
}
