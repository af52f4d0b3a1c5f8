package res;

/**
 * The attribute sets of the framework's font views.
 */
public final class Styleables {
    /**
     * The int[] fields are attribute sets. Each _Font int is an index into its set, not a resource
     * id.
     */
    public static final int[] AimButton = R.styleable.AimButton;
    public static final int AimButton_buttonFont = R.styleable.AimButton_buttonFont;
    public static final int[] AimTextView = R.styleable.AimTextView;
    public static final int AimTextView_textFont = R.styleable.AimTextView_textFont;
}
