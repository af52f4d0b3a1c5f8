package resources;

import app.res.R;

/**
 * Drawable ids of the player notification: the small status icon and the launcher artwork shown
 * when an item has none.
 */
public final class Config {

    private Config() {
    }

    /**
     * Ids from app.res.R; renaming either drawable breaks this class.
     */
    public static final int status = R.drawable.status;
    public static final int launcher = R.drawable.launcher;
}
