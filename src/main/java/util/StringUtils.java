package util;

/** The SDK's string and collection checks under the name that the notification code imports; see common.StringUtils. */
public class StringUtils extends common.StringUtils {
}
