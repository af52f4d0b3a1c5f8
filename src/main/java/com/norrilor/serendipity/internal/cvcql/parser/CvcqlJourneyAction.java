/*
 * Gson-mapped pair of strings from the keys direction and set_id. CvcqlNotification reports a
 * journey action whenever this object is present. Unlike the sibling classes, toString prints both
 * values without quotes.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlJourneyAction implements Serializable {
    private static final long serialVersionUID = -478244794621595253L;

    @SerializedName("direction")
    public String direction;
    @SerializedName("set_id")
    public String setId;

    public String getDirection() {
        return direction;
    }

    public String getSetId() {
        return setId;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    @Override
    public String toString() {
        return "CvcqlJourneyAction{" +
                "direction=" + direction +
                ", setId=" + setId +
                '}';
    }
}
