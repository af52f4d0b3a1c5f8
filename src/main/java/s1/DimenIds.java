/*
 * Integer identifiers held as public static final ints. The ten fields without an initializer are
 * blank finals filled in by the static block, and the other twelve are compile-time constants.
 * Only the blank finals are read from this class at runtime; the constants are baked into
 * whichever classes reference them.
 */
package s1;

public final class DimenIds {
	public static final int compat_button_inset_horizontal_material = 0x7f0700a6;
	public static final int compat_button_inset_vertical_material = 0x7f0700a7;
	public static final int compat_button_padding_horizontal_material = 0x7f0700a8;
	public static final int compat_button_padding_vertical_material = 0x7f0700a9;
	public static final int compat_control_corner_material = 0x7f0700aa;
	/**
	 * Each blank final from here through notification_top_pad_large_text must be assigned exactly
	 * once in the static block below, or the class fails to compile.
	 */
	public static final int compat_notification_large_icon_max_height;
	public static final int compat_notification_large_icon_max_width;
	public static final int notification_big_circle_margin;
	public static final int notification_large_icon_width;
	public static final int notification_right_icon_size;
	public static final int notification_small_icon_background_padding;
	public static final int notification_small_icon_size_as_large;
	public static final int notification_subtext_size;
	public static final int notification_top_pad;
	public static final int notification_top_pad_large_text;


	/**
	 * These initialized fields are inlined by javac, so a changed value reaches other classes only
	 * when they are recompiled.
	 */
	public static final int notification_action_icon_size = 0x7f070271;
	public static final int notification_action_text_size = 0x7f070272;
	public static final int notification_content_margin_start = 0x7f070274;
	public static final int notification_large_icon_height = 0x7f070275;
	public static final int notification_main_column_padding_top = 0x7f070277;
	public static final int notification_media_narrow_margin = 0x7f070278;
	public static final int notification_right_side_padding_top = 0x7f07027a;


	static {
		compat_notification_large_icon_max_height = 0x7f0700ab;
		compat_notification_large_icon_max_width = 0x7f0700ac;
		notification_big_circle_margin = 0x7f070273;
		notification_large_icon_width = 0x7f070276;
		notification_right_icon_size = 0x7f070279;
		notification_small_icon_background_padding = 0x7f07027b;
		notification_small_icon_size_as_large = 0x7f07027c;
		notification_subtext_size = 0x7f07027d;
		notification_top_pad = 0x7f07027e;
		notification_top_pad_large_text = 0x7f07027f;
	}
}
