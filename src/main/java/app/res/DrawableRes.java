package app.res;

/**
 * The drawables that the screens set. Each field is the id that aapt gives the resource of that name.
 */
public final class DrawableRes {
    /**
     * Resource ids, not images. They come from the build, so when persisting a choice, store the
     * name rather than the number.
     */
    public static final int add_list = R.drawable.add_list;
    public static final int add_to_playlist = R.drawable.add_to_playlist;
    public static final int added_list = R.drawable.added_list;
    public static final int anim_add_later = R.drawable.anim_add_later;
    public static final int anim_live_pulse = R.drawable.anim_live_pulse;
    public static final int anim_live_pulse_white = R.drawable.anim_live_pulse_white;
    public static final int audio = R.drawable.audio;
    public static final int bookmark = R.drawable.bookmark;
    public static final int bookmarked = R.drawable.bookmarked;
    public static final int car_mode_pause = R.drawable.car_mode_pause;
    public static final int car_mode_play = R.drawable.car_mode_play;
    public static final int car_mode_stop = R.drawable.car_mode_stop;
    public static final int circle_new_activity = R.drawable.circle_new_activity;
    public static final int circle_new_activity_unselected = R.drawable.circle_new_activity_unselected;
    public static final int close_toolbar = R.drawable.close_toolbar;
    public static final int coming_up = R.drawable.coming_up;
    public static final int competition = R.drawable.competition;
    public static final int crown_and_title = R.drawable.crown_and_title;
    public static final int crown_gold = R.drawable.crown_gold;
    public static final int delete = R.drawable.delete;
    public static final int login_events = R.drawable.login_events;
    public static final int news = R.drawable.news;
    public static final int offer = R.drawable.offer;
    public static final int password_hide = R.drawable.password_hide;
    public static final int password_show = R.drawable.password_show;
    public static final int pause_small = R.drawable.pause_small;
    public static final int pause_small_button = R.drawable.pause_small_button;
    public static final int play_small = R.drawable.play_small;
    public static final int play_small_button = R.drawable.play_small_button;
    public static final int stop_small = R.drawable.stop_small;
    public static final int stop_small_button = R.drawable.stop_small_button;
    public static final int tickets = R.drawable.tickets;
    public static final int v9_edit_text_error_background = R.drawable.v9_edit_text_error_background;
    public static final int video = R.drawable.video;
}
