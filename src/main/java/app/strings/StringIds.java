package app.strings;

import app.res.R;

/**
 * The bundled feeds that the application loads when the network gives none. Each field is the id that aapt gives the resource of that name.
 */
public final class StringIds {
    /**
     * Raw resource ids; open them with Resources.openRawResource.
     */
    public static final int aim_adverts = R.raw.aim_adverts;
    public static final int shared_settings_android_enc = R.raw.shared_settings_android_enc;
}
