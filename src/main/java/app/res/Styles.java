package app.res;

/**
 * The dialog themes. Each field is the id that aapt gives the resource of that name.
 */
public final class Styles {
    /**
     * Style ids to pass as the theme argument when building a dialog.
     */
    public static final int CastChooserDialogTheme = R.style.CastChooserDialogTheme;
    public static final int CastControllerDialogTheme = R.style.CastControllerDialogTheme;
    public static final int CustomBottomSheetDialogTheme = R.style.CustomBottomSheetDialogTheme;
    public static final int ListenDialogTheme = R.style.ListenDialogTheme;
}
