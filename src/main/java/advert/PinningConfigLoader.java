/*
 * Fetches the SDK JSON config through the inherited feed methods. It keeps both the whole JSON
 * object, for key lookups, and the PinningConfig list built from its pinningConfig array. load
 * configures the feed, then tries a download, else the cache, else a bundled resource.
 * parseDecryptedData overrides the feed's hook and fills both fields.
 */
package advert;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads sdk config from a config url
 */
public class PinningConfigLoader extends EncryptedAudioFeed {
    public ArrayList<PinningConfig> pinningConfigs = new ArrayList<PinningConfig>();
    public JSONObject config;

    public ArrayList<PinningConfig> getPinningConfigs() {
        return pinningConfigs;

    }

    /**
     * Null when no config has been parsed yet or the tag is absent.
     */
    public String getValue(String tag) {
        if (config != null) {
            try {
                return config.getString(tag);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /** Download config url.
     *
     * @param context
     * @param url
     * @param keyStore
     */
    public boolean load(Context context, String url, int keyStore, boolean download) {
        this.context = context;

        setUpdateInterval(-1);
        setMaxLoadErrors(0);
        setCache(context, true);
        setUrl(url);
        boolean success = false;
        // Returns true only for a successful download; falling back to cache or resource still
        // returns false.
        if (download && url != null && load()) {
            success = true;
        }
        else if (!loadFromCache()) {
            loadFromResourceSingleThread(context, keyStore);
        }
        return success;
    }

    @Override
    public void parseDecryptedData(InputStream stream) {
        String jsonTxt = getTextFromStream(stream);

        try {
            stream.close();
        } catch (IOException e) {
        }

        if (jsonTxt != null) {
            try {
                config = new JSONObject(jsonTxt);
                JSONArray jsonPinningConfig = config.getJSONArray("pinningConfig");
                if (jsonPinningConfig != null) {
                    for (int i = 0; i < jsonPinningConfig.length(); i++) {
                        // Each config gets the feed's HTTP server offset as its clock offset.
                        // Results are appended, so a second parse adds to the list instead of
                        // replacing it.
                        PinningConfig pinConfig = new PinningConfig(jsonPinningConfig.getJSONObject(i), getHttpServerOffset());
                        pinningConfigs.add(pinConfig);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
}
