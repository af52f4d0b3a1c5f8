package res;

/**
 * The strings of the cast track dialog. Each field is the id that aapt gives the resource of that name.
 */
public final class Strings {
    /**
     * These are string resource ids, not text. Resolve them with getString to get the text for the
     * current locale.
     */
    public static final int ccl_cancel = R.string.ccl_cancel;
    public static final int ccl_caption_audio = R.string.ccl_caption_audio;
    public static final int ccl_caption_no_tracks_available = R.string.ccl_caption_no_tracks_available;
    public static final int ccl_caption_subtitles = R.string.ccl_caption_subtitles;
    public static final int ccl_none = R.string.ccl_none;
    public static final int ccl_ok = R.string.ccl_ok;
}
