/*
 * Integer resource identifiers for the card view's background and shadow colours, kept as
 * compile-time constants.
 */
package app.cardview.res;

public final class CardViewColors {
    public static final int cardview_dark_background = 2131099754;
    public static final int cardview_light_background = 2131099755;
    public static final int cardview_shadow_end_color = 2131099756;
    public static final int cardview_shadow_start_color = 2131099757;
}
