/*
 * Carries eleven integer counters and coefficients for the core algorithm section of a report,
 * tied by Gson to snake_case JSON keys. There are no getters, so the values are only read back
 * through serialization.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CoreAlgo implements Serializable {

    private static final long serialVersionUID = -7_820_603_557_089_970_310L;

    /**
     * The Java names end in Factor while the JSON keys end in coeff; renaming the field leaves the
     * JSON key unchanged because SerializedName sets it.
     */
    @SerializedName("slate_decimation_coeff")
    private int slateDecimationFactor;

    @SerializedName("bimble_decimation_coeff")
    private int bimbleDecimationFactor;

    @SerializedName("location_count")
    private int locationCount;

    @SerializedName("activity_count")
    private int activityCount;

    @SerializedName("geofence_count")
    private int geofenceCount;

    @SerializedName("journals_count")
    private int journalsCount;

    @SerializedName("ignored_journeys")
    private int ignoredJourneys;

    @SerializedName("journey_schedule_failed")
    private int journeyScheduleFailed;

    @SerializedName("connectivity_schedule_failed")
    private int connectivityScheduleFailed;

    @SerializedName("activity_schedule_failed")
    private int activityScheduleFailed;

    @SerializedName("device_schedule_failed")
    private int deviceScheduleFailed;

    /**
     * Gson uses this constructor, so any key absent from the JSON leaves its field at 0, which
     * cannot be told apart from a reported 0.
     */
    public CoreAlgo() {
        // default constructor
    }

    /**
     * All eleven parameters are int and bound purely by position, so swapping two compiles without
     * warning; for example, passing the location count second would store it as
     * bimbleDecimationFactor.
     */
    public CoreAlgo(int slateDecimationFactor,
                    int bimbleDecimationFactor,
                    int locationCount,
                    int activityCount,
                    int geofenceCount,
                    int journalsCount,
                    int ignoredJourneys,
                    int journeyScheduleFailed,
                    int connectivityScheduleFailed,
                    int activityScheduleFailed,
                    int deviceScheduleFailed
    ) {
        this.slateDecimationFactor = slateDecimationFactor;
        this.bimbleDecimationFactor = bimbleDecimationFactor;
        this.locationCount = locationCount;
        this.activityCount = activityCount;
        this.geofenceCount = geofenceCount;
        this.journalsCount = journalsCount;
        this.ignoredJourneys = ignoredJourneys;

        this.journeyScheduleFailed = journeyScheduleFailed;
        this.connectivityScheduleFailed = connectivityScheduleFailed;
        this.activityScheduleFailed = activityScheduleFailed;
        this.deviceScheduleFailed = deviceScheduleFailed;

    }
}
