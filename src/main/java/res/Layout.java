package res;

/**
 * The layout of the advert activity. Each field is the id that aapt gives the resource of that name.
 */
public final class Layout {
    /**
     * Same value as R.layout.activity_advert; renaming that layout breaks this.
     */
    public static final int activity_advert = R.layout.activity_advert;
}
