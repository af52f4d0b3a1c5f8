package res;

/**
 * The animations of the framework activities. Each field is the id that aapt gives the resource of that name.
 */
public final class Anim {
    /**
     * Same values as the R fields; renaming either animation breaks this class.
     */
    public static final int fade_in_short = R.anim.fade_in_short;
    public static final int fade_out_short = R.anim.fade_out_short;
}
