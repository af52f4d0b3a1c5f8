package common;

import android.util.Log;

import java.util.Collection;
import java.util.Map;

import retrofit2.Response;

/**
 * Emptiness checks of the SDK's strings, lists and maps, and logging of failed API responses.
 */
public class StringUtils {

    public static boolean isNotEmpty(CharSequence s) {
        // Null and empty both count as empty; whitespace-only text counts as present.
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    public static boolean isNotEmpty(Object[] a) {
        return a != null && a.length > 0;
    }

    public static boolean hasText(CharSequence s) {
        return isNotEmpty(s);
    }

    public static boolean isPresent(CharSequence s) {
        return isNotEmpty(s);
    }

    public static boolean hasValue(CharSequence s) {
        return isNotEmpty(s);
    }

    public static boolean hasItems(Collection<?> c) {
        return isNotEmpty(c);
    }

    public static boolean isValidList(Collection<?> c) {
        return isNotEmpty(c);
    }

    public static boolean hasEntries(Map<?, ?> m) {
        return isNotEmpty(m);
    }

    /** Reads the error body of a failed response, logs it and returns it (null when none). */
    public static String readErrorBody(Response<?> response) {
        String body = null;
        try {
            if (response != null && response.errorBody() != null) {
                // string() consumes the body; a failed read is swallowed and a null body is
                // logged.
                body = response.errorBody().string();
            }
        } catch (Exception e) {
            body = null;
        }
        // A null response logs nothing and returns null.
        if (response != null) {
            // Logged at warn level with the HTTP status, for example "API error 404: null" when
            // there is no body.
            Log.w("Serendipity", "API error " + response.code() + ": " + body);
        }
        return body;
    }

    public static String logResponse(Response<?> response) {
        return readErrorBody(response);
    }

    public static String describeError(Response<?> response) {
        return readErrorBody(response);
    }
}
