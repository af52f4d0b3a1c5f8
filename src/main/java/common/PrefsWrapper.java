package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences ("norrilor_shared_preferences"): typed reads, and an Editor whose
 * puts chain and end in apply().
 */
public class PrefsWrapper {
    public static final String NAME = "norrilor_shared_preferences";

    public final Context context;
    public final SharedPreferences preferences;

    public PrefsWrapper(Context context) {
        // The application context is kept when there is one, so the wrapper doesn't hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) { return preferences.getString(key, defValue); }

    public boolean getBoolean(String key, boolean defValue) { return preferences.getBoolean(key, defValue); }

    public long getLong(String key, long defValue) { return preferences.getLong(key, defValue); }

    public int getInt(String key, int defValue) { return preferences.getInt(key, defValue); }

    public float getFloat(String key, float defValue) { return preferences.getFloat(key, defValue); }

    public boolean contains(String key) { return preferences.contains(key); }

    /**
     * This is an inner class, so it is created through an instance, as in wrapper.new Editor().
     */
    public class Editor {
        /**
         * Each Editor opens its own edit; its puts show in reads only after apply or commit.
         */
        private final SharedPreferences.Editor editor = preferences.edit();

        public Editor putString(String key, String value) { editor.putString(key, value); return this; }

        public Editor putBoolean(String key, boolean value) { editor.putBoolean(key, value); return this; }

        public Editor putLong(String key, long value) { editor.putLong(key, value); return this; }

        public Editor putInt(String key, int value) { editor.putInt(key, value); return this; }

        public Editor putFloat(String key, float value) { editor.putFloat(key, value); return this; }

        public Editor remove(String key) { editor.remove(key); return this; }

        /**
         * apply writes to disk asynchronously and reports nothing; commit blocks and returns
         * whether the write succeeded.
         */
        public void apply() { editor.apply(); }

        public boolean commit() { return editor.commit(); }
    }
}
