package app.strings;

import app.res.R;

/**
 * The booleans that the application reads. Each field is the id that aapt gives the resource of that name.
 */
public final class BoolIds {
    /**
     * A resource id; read the value with Resources.getBoolean.
     */
    public static final int is_tv = R.bool.is_tv;
}
