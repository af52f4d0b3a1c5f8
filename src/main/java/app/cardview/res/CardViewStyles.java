/*
 * Integer resource identifiers for the base, default, dark and light card view styles.
 */
package app.cardview.res;

public final class CardViewStyles {
    public static final int Base_CardView = 2131886096;
    public static final int CardView = 2131886314;
    public static final int CardView_Dark = 2131886315;
    public static final int CardView_Light = 2131886316;
}
