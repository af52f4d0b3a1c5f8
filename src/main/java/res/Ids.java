package res;

/**
 * The view ids of the cast track dialog. Each field is the id that aapt gives the resource of that name.
 */
public final class Ids {
    /**
     * Each field mirrors an R.id value; a view id removed from the dialog layout breaks
     * compilation here.
     */
    public static final int audio_empty_message = R.id.audio_empty_message;
    public static final int listview1 = R.id.listview1;
    public static final int listview2 = R.id.listview2;
    public static final int radio = R.id.radio;
    public static final int tabhost = R.id.tabhost;
    public static final int text = R.id.text;
    public static final int text_empty_message = R.id.text_empty_message;
}
