package app.res;

/**
 * The fragment transition animations. Each field is the id that aapt gives the resource of that name.
 */
public final class AnimRes {
    /**
     * Each constant holds the R.anim id of the same name, not an animation.
     */
    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_in_right = R.anim.slide_in_right;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_right = R.anim.slide_out_right;
}
