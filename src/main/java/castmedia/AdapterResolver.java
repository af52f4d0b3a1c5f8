package castmedia;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.lang.reflect.Type;
import java.util.Collections;

/**
 * Small shared helpers: string joining for the app's utilities and Moshi adapter lookups for the
 * generated JSON adapters (the last argument names the original expression, for messages only).
 */
public final class AdapterResolver {

    private AdapterResolver() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static <T> JsonAdapter<T> adapterForClass(Moshi moshi, Class<T> type, String name, String expression) {
        // The empty set means no qualifier annotations. name only labels Moshi's messages, and
        // expression is not used.
        return moshi.adapter(type, Collections.emptySet(), name);
    }

    public static <T> JsonAdapter<T> adapterForType(Moshi moshi, Type type, String name, String expression) {
        // Same lookup for a generic type, for example a parameterised List.
        return moshi.adapter(type, Collections.emptySet(), name);
    }
}
