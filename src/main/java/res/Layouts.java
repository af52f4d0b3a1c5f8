package res;

/**
 * The layouts of the cast track dialog. Each field is the id that aapt gives the resource of that name.
 */
public final class Layouts {
    /**
     * Same values as the R.layout fields; renaming either layout breaks these.
     */
    public static final int custom_tracks_dialog_layout = R.layout.custom_tracks_dialog_layout;
    public static final int tracks_row_layout = R.layout.tracks_row_layout;
}
