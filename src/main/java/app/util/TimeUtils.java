package app.util;

/** The SDK's time helpers under the name that the consumption task imports; see common.TimeUtils. */
public class TimeUtils extends common.TimeUtils {
}
