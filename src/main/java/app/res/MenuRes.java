package app.res;

/**
 * The option menus of the activities. Each field is the id that aapt gives the resource of that name.
 */
public final class MenuRes {
    /**
     * Ids of menu resources for MenuInflater.inflate, not ids of menu items.
     */
    public static final int browser_menu = R.menu.browser_menu;
    public static final int car_mode_menu = R.menu.car_mode_menu;
    public static final int empty_menu = R.menu.empty_menu;
    public static final int main_menu = R.menu.main_menu;
    public static final int search_menu = R.menu.search_menu;
    public static final int video_menu = R.menu.video_menu;
}
