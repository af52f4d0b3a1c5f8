package app.strings;

import app.res.R;

/**
 * The player buttons of the framework player activity. Each field is the id that aapt gives the resource of that name.
 */
public final class DrawableResources {
    /**
     * Drawable ids; pass them to a setter that takes a resource id.
     */
    public static final int blank_button = R.drawable.blank_button;
    public static final int pause_button = R.drawable.pause_button;
    public static final int play_button = R.drawable.play_button;
    public static final int stop_button = R.drawable.stop_button;
}
