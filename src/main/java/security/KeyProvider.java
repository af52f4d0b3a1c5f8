package security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import java.security.SecureRandom;

/**
 * The passphrase of the SDK's databases: made once from random bytes on first use and kept in
 * the SDK's private preferences. The pair holds the passphrase and the time it was made.
 */
public class KeyProvider {
    private static final String PREFS = "norrilor_key_store";
    private static final String KEY = "DATABASE_KEY";
    private static final String CREATED = "DATABASE_KEY_CREATED";

    /**
     * Synchronized so that two first calls in this process cannot each make and store a different
     * key.
     */
    public static synchronized Pair<String, Long> getKeyPair(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY, null);
        if (key == null) {
            // 32 random bytes give a 44-character Base64 string with no line breaks.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before it is returned.
            prefs.edit().putString(KEY, key).putLong(CREATED, System.currentTimeMillis()).commit();
        }
        // The creation time falls back to 0 when a key is stored without one.
        return new Pair<>(key, prefs.getLong(CREATED, 0L));
    }

    /**
     * This method and the three below all return getKeyPair's result.
     */
    public static Pair<String, Long> getKey(Context context) {
        return getKeyPair(context);
    }

    public static Pair<String, Long> getKeys(Context context) {
        return getKeyPair(context);
    }

    public static Pair<String, Long> getCredentials(Context context) {
        return getKeyPair(context);
    }

    public static Pair<String, Long> getDatabaseKey(Context context) {
        return getKeyPair(context);
    }
}
