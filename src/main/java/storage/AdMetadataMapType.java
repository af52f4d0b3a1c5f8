package storage;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import app.analytics.storage.PreferenceStore;

/**
 * The type of the stored ad metadata ("AD_METADATA"): a map of names to values.
 */
public class AdMetadataMapType extends TypeToken<HashMap<String, String>> {
    /**
     * Held next to the type token; the token's type, HashMap<String, String>, does not depend on
     * it.
     */
    public final PreferenceStore store;

    public AdMetadataMapType(PreferenceStore store) {
        this.store = store;
    }
}
