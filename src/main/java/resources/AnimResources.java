package resources;

import app.res.R;

/**
 * The short fade animations of fragment changes.
 */
public final class AnimResources {

    private AnimResources() {
    }

    /**
     * Values are app.res.R's anim ids; nothing here loads an animation.
     */
    public static final int fade_in_short = R.anim.fade_in_short;
    public static final int fade_out_short = R.anim.fade_out_short;
}
