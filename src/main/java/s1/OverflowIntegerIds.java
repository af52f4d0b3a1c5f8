/*
 * Holds one integer identifier, assigned in the static block so callers read it at runtime.
 */
package s1;

public final class OverflowIntegerIds {
	public static final int status_bar_notification_info_overflow;


	static {
		status_bar_notification_info_overflow = 0x7f110366;
	}
}
