/*
 * Specialises the feed for JSON: it asks for application/json and turns the downloaded text into a
 * JSONObject or, failing that, a JSONArray for the matching parseData hook.
 */
package advert;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFeed<CacheResult> extends Feed<CacheResult> {

    public JsonFeed() {
        super();
    }

    /**
     * Reads the whole stream as text and closes it first; only when both object and array parsing
     * fail are observers notified, twice, with the array error first and then the object error.
     */
    public void parseData(InputStream inputStream) {
        String stringJson = getTextFromStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
        }

        if (stringJson == null)
            return;

        try {
            JSONObject jsonObject = new JSONObject(stringJson);
            parseData(jsonObject);
        } catch (JSONException e) {
            try {
                JSONArray jsonArray = new JSONArray(stringJson);
                parseData(jsonArray);
            } catch (JSONException e2) {
                setChanged();
                notifyObservers(e2);

                setChanged();
                notifyObservers(e);
            }
        }
    }

    public void setContentType() {
        String s = "application/json";
        addHeader("Accept", s);
        addHeader("Content-type", s);
    }

    public void parseData(JSONObject jsonObject) {
        // should be implemented by subclasses
    }

    public void parseData(JSONArray jsonArray) {
        // should be implemented by subclasses
    }

}
