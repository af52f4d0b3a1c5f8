/*
 * Loads typefaces from the app's assets under the fonts folder into a shared static map keyed by
 * relative path; later lookups read that map and return null for unloaded paths.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    public static HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Any failure is swallowed, so a bad path only leaves the map without an entry.
     */
    public static void addTypeface(Context context, String assetPath) {
        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
            if (tf != null) {
                typefaces.put(assetPath, tf);
            }
        } catch (Exception ignored) {
        }
    }

    public static Typeface getTypeface(String assetPath) {
        return typefaces.get(assetPath);
    }

}
