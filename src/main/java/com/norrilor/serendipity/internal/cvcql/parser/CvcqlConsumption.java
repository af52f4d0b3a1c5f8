/*
 * Holds three long values read from the keys gte, lt and period, with gte going into greaterThan
 * and lt into lessThan; a missing key leaves its value at 0.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlConsumption implements Serializable {
    private static final long serialVersionUID = 4976862447780211322L;

    @SerializedName("gte")
    public long greaterThan;
    @SerializedName("lt")
    public long lessThan;
    @SerializedName("period")
    public long period;

    public long getGreaterThan() {
        return greaterThan;
    }

    public long getLessThan() {
        return lessThan;
    }

    /**
     * There are no setters, so after Gson fills the object its values change only through the
     * public fields.
     */
    public long getPeriod() {return period;}

    @Override
    public String toString() {
        return "CvcqlConsumption{" +
                "greaterThan=" + greaterThan +
                ", lessThan=" + lessThan +
                ", period=" + period +
                '}';
    }
}
