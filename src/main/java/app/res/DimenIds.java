package app.res;

/**
 * The dimensions that the adapters and fragments read. Each field is the id that aapt gives the resource of that name.
 */
public final class DimenIds {
    /**
     * These are resource ids, not sizes; read the pixel value through
     * Resources.getDimensionPixelSize or getDimension.
     */
    public static final int large_size = R.dimen.large_size;
    public static final int later_text_icon_height = R.dimen.later_text_icon_height;
    public static final int later_text_icon_width = R.dimen.later_text_icon_width;
    public static final int text_shadow_dx = R.dimen.text_shadow_dx;
    public static final int text_shadow_dy = R.dimen.text_shadow_dy;
    public static final int text_shadow_radius = R.dimen.text_shadow_radius;
}
