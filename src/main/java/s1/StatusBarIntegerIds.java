/*
 * Holds one integer identifier, assigned in the static block so callers read it at runtime.
 */
package s1;

public final class StatusBarIntegerIds {
	public static final int status_bar_notification_info_maxnum;


	static {
		status_bar_notification_info_maxnum = 0x7f0b0028;
	}
}
