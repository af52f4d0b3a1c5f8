/*
 * Gson-mapped container that groups four lists of consumption records, each bound to its JSON key
 * by @SerializedName: media consumption entities, activity spans, battery readings and
 * connectivity status spans. The fields are public and also exposed through getters and setters,
 * so both paths read and write the same list references. The four-argument constructor stores the
 * lists it is given without copying them. Serializable lets the same object also travel through
 * Java serialisation.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RetrofitConsumption implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialised instances readable while the field layout
     * stays compatible; changing it makes older serialised objects fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4249428358939246806L;

    /**
     * When the "consumption_entities" key is absent from the JSON, Gson leaves this field null, so
     * callers of the getter must handle null as well as an empty list.
     */
    @SerializedName("consumption_entities") public List<RetrofitConsumptionEntity> consumptionEntities;
    @SerializedName("activities") public List<RetrofitConsumptionActivity> activityList;
    @SerializedName("battery") public List<RetrofitConsumptionBattery> batteryList;
    @SerializedName("connectivity_status") public List<RetrofitConsumptionConnectivity> connectivityList;

    /**
     * Gson can build the object through this constructor before filling the fields, so all four
     * lists start as null.
     */
    public RetrofitConsumption() {
    }

    /**
     * Later changes to the caller's lists show up here because only the references are kept.
     */
    public RetrofitConsumption(List<RetrofitConsumptionEntity> consumptionEntities, List<RetrofitConsumptionActivity> activityList,
                               List<RetrofitConsumptionBattery> batteryList, List<RetrofitConsumptionConnectivity> connectivityList) {
        this.consumptionEntities = consumptionEntities;
        this.activityList = activityList;
        this.batteryList = batteryList;
        this.connectivityList = connectivityList;
    }

    public List<RetrofitConsumptionActivity> getActivityList() {
        return activityList;
    }

    public List<RetrofitConsumptionBattery> getBatteryList() {
        return batteryList;
    }

    public List<RetrofitConsumptionConnectivity> getConnectivityList() {
        return connectivityList;
    }

    public List<RetrofitConsumptionEntity> getConsumptionEntities() {
        return consumptionEntities;
    }

    public void setActivityList(List<RetrofitConsumptionActivity> activityList) {
        this.activityList = activityList;
    }

    public void setBatteryList(List<RetrofitConsumptionBattery> batteryList) {
        this.batteryList = batteryList;
    }

    public void setConnectivityList(List<RetrofitConsumptionConnectivity> connectivityList) {
        this.connectivityList = connectivityList;
    }

    public void setConsumptionEntities(List<RetrofitConsumptionEntity> consumptionEntities) {
        this.consumptionEntities = consumptionEntities;
    }
}
