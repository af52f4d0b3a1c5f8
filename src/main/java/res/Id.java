package res;

/**
 * The view ids of the framework activities. Each field is the id that aapt gives the resource of that name.
 */
public final class Id {
    /**
     * Each field equals its R.id field; renaming a view id breaks these.
     */
    public static final int imgAd = R.id.imgAd;
    public static final int lytContentFrame = R.id.lytContentFrame;
    public static final int lytVideoBackground = R.id.lytVideoBackground;
    public static final int vidBackground = R.id.vidBackground;
}
