package app.strings;

import app.res.R;

/**
 * The view and menu item ids of the framework player activity. Each field is the id that aapt gives the resource of that name.
 */
public final class IdResources {
    /**
     * Ids to match against findViewById or MenuItem.getItemId, not layout ids.
     */
    public static final int btnPlayerPlayStop = R.id.btnPlayerPlayStop;
    public static final int lytRoot = R.id.lytRoot;
    public static final int option_exit = R.id.option_exit;
    public static final int prgBuffering = R.id.prgBuffering;
    public static final int skVolume = R.id.skVolume;
}
