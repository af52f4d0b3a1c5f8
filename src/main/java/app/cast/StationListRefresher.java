package app.cast;

/**
 * Holds layout resource ids; the two fields set in the static block are not compile-time
 * constants.
 */
public final class StationListRefresher {

    /**
     * The view for the Cast expanded controls.
     */
    public static final int cast_expanded_controller_activity = 2131558460;

    /**
     * The help text for Cast.
     */
    public static final int cast_help_text;

    /**
     * The intro overlay for Cast.
     */
    public static final int cast_intro_overlay;

    /**
     * The view for the Cast mini controller.
     */
    public static final int cast_mini_controller = 2131558463;

    /**
     * The view for the Cast track chooser dialog.
     */
    public static final int cast_tracks_chooser_dialog_layout = 2131558464;

    /**
     * The view for rows in the Cast track chooser dialog.
     */
    public static final int cast_tracks_chooser_dialog_row_layout = 2131558465;

    static {
        // Assigned here rather than inline, so this value is set when the class initializes
        // instead of being folded into callers as a compile-time constant.
        cast_help_text = 2131558461;
        cast_intro_overlay = 2131558462;
    }

}
