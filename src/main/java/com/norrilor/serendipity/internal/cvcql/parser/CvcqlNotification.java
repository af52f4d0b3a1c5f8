/*
 * Notification part of a profile action: a CvcqlPayload with the display content plus optional
 * calendar, journey and woos actions. The three is...Action checks report only whether the
 * matching object is non-null. Nothing stops more than one from being present, so callers decide
 * the order in which they test them.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlNotification implements Serializable {
    private static final long serialVersionUID = -4161188583708869341L;

    @SerializedName("calendar_action")
    public CvcqlCalendarAction calendarAction;
    /**
     * Both ContainerAction profile-action constructors store this value directly as their
     * cvcqlPayload; if it is null, that object's payload getters throw NullPointerException.
     */
    @SerializedName("payload")
    public CvcqlPayload payload;
    @SerializedName("journey_action")
    public CvcqlJourneyAction journeyAction;
    @SerializedName("woos_action")
    public CvcqlWooAction wooAction;

    public CvcqlCalendarAction getCalendarAction() {
        return calendarAction;
    }

    public CvcqlJourneyAction getJourneyAction() {
        return journeyAction;
    }

    public CvcqlPayload getPayload() {
        return payload;
    }

    public CvcqlWooAction getWooAction() {
        return wooAction;
    }

    public boolean isCalendarAction() {
        return calendarAction != null;
    }

    public boolean isJourneyAction() {
        return journeyAction != null;
    }

    public boolean isWooAction() {
        return wooAction != null;
    }

    public void setCalendarAction(CvcqlCalendarAction calendarAction) {
        this.calendarAction = calendarAction;
    }

    public void setJourneyAction(CvcqlJourneyAction journeyAction) {
        this.journeyAction = journeyAction;
    }

    public void setPayload(CvcqlPayload payload) {
        this.payload = payload;
    }

    public void setWooAction(CvcqlWooAction wooAction) {
        this.wooAction = wooAction;
    }

    @Override
    public String toString() {
        return "CvcqlNotification{" +
                "calendarAction=" + calendarAction +
                ", journeyAction=" + journeyAction +
                ", payload=" + payload +
                ", wooAction=" + wooAction +
                '}';
    }
}
