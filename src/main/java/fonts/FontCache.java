package fonts;

import android.graphics.Typeface;

import com.renvolia.framework.controller.MainApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font of the app's assets (assets/fonts/&lt;name&gt;) once and keeps it.
 */
public final class FontCache {

    private FontCache() {
    }

    public static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Synchronized so that a name is loaded once even when asked for from several threads. If
     * createFromAsset throws, nothing is cached.
     */
    public static synchronized Typeface getTypeface(String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "fonts/" + name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
