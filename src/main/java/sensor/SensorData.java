package sensor;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.storage.model.Event;

import java.util.List;

/**
 * Body of the files/event upload: the device events sent.
 */
public class SensorData {
    /**
     * Gson writes this under "events"; with default settings a null list is left out.
     */
    @SerializedName("events") public List<Event> events;
}
