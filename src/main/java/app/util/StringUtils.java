package app.util;

/** The SDK's string and collection checks under the name that the POI sync imports; see common.StringUtils. */
public class StringUtils extends common.StringUtils {
}
