package resources;

import app.res.R;

/**
 * The view id of the frame that fragments are placed in.
 */
public final class IdResources {

    private IdResources() {
    }

    /**
     * Same value as app.res.R.id.lytContentFrame; res.Id has a field of this name from its own R.
     */
    public static final int lytContentFrame = R.id.lytContentFrame;
}
