/*
 * Integer identifiers as static final ints; notification_action_color_filter alone is set in the
 * static initializer, so it is read at runtime rather than inlined.
 */
package s1;

public final class ColorIds {
	public static final int androidx_core_ripple_material_light = 0x7f060052;
	public static final int androidx_core_secondary_text_default_material_light = 0x7f060053;
	public static final int notification_action_color_filter;
	public static final int notification_icon_bg_color = 0x7f06015f;


	static {
		notification_action_color_filter = 0x7f06015d;
	}
}
