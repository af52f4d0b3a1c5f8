package util;

/** The SDK's time helpers under the name that the feed models import; see common.TimeUtils. */
public class TimeUtils extends common.TimeUtils {
}
