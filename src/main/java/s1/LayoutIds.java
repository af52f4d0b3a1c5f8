/*
 * Integer identifiers as static final ints. The four with inline values are compile-time
 * constants. notification_action, notification_action_tombstone and
 * notification_template_custom_big are assigned in the static block and read at runtime.
 */
package s1;

public final class LayoutIds {
	public static final int custom_dialog = 0x7f0d0044;
	public static final int notification_action;
	public static final int notification_action_tombstone;
	public static final int notification_template_custom_big;


	public static final int notification_template_icon_group = 0x7f0d00c5;
	public static final int notification_template_part_chronometer = 0x7f0d00c9;
	public static final int notification_template_part_time = 0x7f0d00ca;


	static {
		notification_action = 0x7f0d00bc;
		notification_action_tombstone = 0x7f0d00bd;
		notification_template_custom_big = 0x7f0d00c4;
	}
}
