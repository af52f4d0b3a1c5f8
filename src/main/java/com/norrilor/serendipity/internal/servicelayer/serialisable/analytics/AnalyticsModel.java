/*
 * Aggregates one analytics report: two date strings plus nested sections for the location
 * histogram, journeys, framework operations, operating system, consumption, core algorithm and
 * opportunity figures, each tied by Gson to its JSON key. Values are fixed at construction apart
 * from analyticsId, which travels outside the JSON and is set afterwards through its setter. The
 * no-argument constructor leaves every field null, so Gson fills in only what the JSON holds.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AnalyticsModel implements Serializable {

    private static final long serialVersionUID = 8_685_544_389_469_609_392L;

    /**
     * Being transient, this id is skipped both by Java serialization and by Gson's default
     * settings, so it is lost on a round trip and must be set again with setAnalyticsId.
     */
    public transient String analyticsId;

    @SerializedName("report_date")
    private String report_date;

    @SerializedName("freq_loc_hist")
    private FrequentLocationHistogram freq_loc_hist;

    /**
     * Typed with Object elements, so Gson reads each entry back as generic maps, lists, strings,
     * numbers or booleans rather than as a specific class.
     */
    @SerializedName("journey_stats")
    private List<Object> journey_stats;

    @SerializedName("fw_ops")
    private FwOps fw_ops;

    @SerializedName("os")
    private OperativeSystemStats os;

    @SerializedName("consumption_stats")
    private List<ConsumptionStats> consumptionStats;

    @SerializedName("core_algo")
    private CoreAlgo coreAlgo;

    @SerializedName("collation_date")
    private String collation_date;

    @SerializedName("opportunity_stats")
    private OpportunityStats opportunityStats;

    public AnalyticsModel() {
        //default construtor
    }

    /**
     * Parameters are positional and several share a type, so report_date and collation_date can be
     * swapped without any compile error.
     */
    public AnalyticsModel(FrequentLocationHistogram freq_loc_hist,
                          List<Object> journey_stats,
                          FwOps fw_ops,
                          OperativeSystemStats os,
                          String report_date,
                          String collation_date,
                          List<ConsumptionStats> consumptionStats,
                          CoreAlgo coreAlgo,
                          OpportunityStats opportunityStats) {
        this.report_date = report_date;
        this.freq_loc_hist = freq_loc_hist;
        this.journey_stats = journey_stats;
        this.fw_ops = fw_ops;
        this.os = os;
        this.consumptionStats = consumptionStats;
        this.coreAlgo = coreAlgo;
        this.collation_date = collation_date;
        this.opportunityStats = opportunityStats;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public String getCollation_date() {
        return collation_date;
    }

    public List<ConsumptionStats> getConsumptionStats() {
        return consumptionStats;
    }

    public CoreAlgo getCoreAlgo() {
        return coreAlgo;
    }

    public FrequentLocationHistogram getFreq_loc_hist() {
        return freq_loc_hist;
    }

    public FwOps getFw_ops() {
        return fw_ops;
    }

    public List<Object> getJourney_stats() {
        return journey_stats;
    }

    public OpportunityStats getOpportunityStats() {
        return opportunityStats;
    }

    public OperativeSystemStats getOs() {
        return os;
    }

    public String getReport_date() {
        return report_date;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }
}
