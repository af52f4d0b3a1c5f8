/*
 * Holds a location histogram with its location count and period; Gson maps these to num_locations,
 * period and histogram, with the histogram written as a JSON object of string keys to integer
 * values.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class FrequentLocationHistogram implements Serializable {

    private static final long serialVersionUID = 753230217090527047L;

    @SerializedName("num_locations")
    private int num_locations;

    @SerializedName("period")
    private int period;

    @SerializedName("histogram")
    private Map<String, Integer> histogram;

    public FrequentLocationHistogram() {
        //default constructor
    }

    public FrequentLocationHistogram(int num_locations, int period, Map<String, Integer> histogram) {
        this.num_locations = num_locations;
        this.period = period;
        this.histogram = histogram;
    }

    /**
     * Returns null when the JSON had no histogram key or the no-argument constructor was used.
     */
    public Map<String, Integer> getHistogram() {
        return histogram;
    }

    public int getNum_locations() {
        return num_locations;
    }

    public int getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        // Relies on the map's own toString for the histogram, printing null when it is absent.
        final StringBuilder sb = new StringBuilder("FrequentLocationHistogram{");
        sb.append("num_locations=").append(num_locations);
        sb.append(", period=").append(period);
        sb.append(", histogram=").append(histogram);
        sb.append('}');
        return sb.toString();
    }
}
