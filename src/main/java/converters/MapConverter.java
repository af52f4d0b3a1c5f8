package converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A map of segments as Room stores it: one JSON text (null for a null map).
 */
public final class MapConverter {
    private MapConverter() {
    }

    public static String toFlattenedMap(Map<String, Object> map) {
        return map == null ? null : new Gson().toJson(map);
    }

    public static Map<String, Object> fromFlattenedMap(String flattened) {
        // Gson reads JSON numbers into Object as Double, so a segment value of 3 comes back as
        // 3.0.
        return flattened == null ? null
                : new Gson().<Map<String, Object>>fromJson(flattened, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
