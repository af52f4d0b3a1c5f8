/*
 * Integer identifiers as static final ints, carrying the same values as the matching fields in
 * s0.DrawableIds. Only notification_icon_background is assigned in the static initializer, so it
 * is the one field here that callers read at runtime instead of having it inlined.
 */
package s1;

public final class NotificationDrawableIds {
	public static final int notification_action_background = 0x7f08032a;
	public static final int notification_bg = 0x7f08032c;
	public static final int notification_bg_low = 0x7f08032d;
	public static final int notification_bg_low_normal = 0x7f08032e;
	public static final int notification_bg_low_pressed = 0x7f08032f;
	public static final int notification_bg_normal = 0x7f080330;
	public static final int notification_bg_normal_pressed = 0x7f080331;
	public static final int notification_icon_background;
	public static final int notification_template_icon_bg = 0x7f08033b;
	public static final int notification_template_icon_low_bg = 0x7f08033c;
	public static final int notification_tile_bg = 0x7f08033d;
	public static final int notify_panel_notification_icon_bg = 0x7f08033f;


	static {
		notification_icon_background = 0x7f080333;
	}
}
