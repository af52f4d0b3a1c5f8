/*
 * Carries one action record that Gson maps to and from JSON: an action_id, five notification flags
 * and two timestamp strings. Each field's @SerializedName key fixes the JSON name, so renaming a
 * Java field leaves the wire format unchanged, while editing a key changes it. ProfileData holds a
 * list of these under actions_received. The timestamps stay as plain strings and nothing here
 * parses or checks them.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ProfileActionsReceived implements Serializable {

    /**
     * Keeping this value fixed lets instances that were Java-serialized earlier still deserialize
     * after compatible field changes; changing it makes those old streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3773499248080462483L;

    @SerializedName(value = "action_id")
    private String actionId;

    /**
     * The five notification flags are independent booleans. Nothing here enforces an order between
     * them, such as displayed implying queued, and a key absent from the JSON leaves its flag
     * false.
     */
    @SerializedName(value = "notification_queued")
    private boolean notificationQueued;

    @SerializedName(value = "notification_displayed")
    private boolean notificationDisplayed;

    @SerializedName(value = "notification_clicked")
    private boolean notificationClicked;

    @SerializedName(value = "notification_dismissed")
    private boolean notificationDismissed;

    @SerializedName(value = "notification_foreground")
    private boolean notificationForeground;

    @SerializedName(value = "action_received_timestamp")
    private String actionReceivedTimestamp;

    @SerializedName(value = "action_timestamp")
    private String actionTimestamp;

    /**
     * Gson can use this no-argument constructor when it builds instances from JSON; every field
     * keeps its Java default until a matching key is read.
     */
    public ProfileActionsReceived() {
    }

    /**
     * Assigns all eight fields directly from the arguments with no validation, so null strings
     * pass through as given; the five boolean parameters follow the same order as the flag fields.
     */
    public ProfileActionsReceived(String actionId, boolean notificationQueued,
                                  boolean notificationDisplayed, boolean notificationClicked,
                                  boolean notificationDismissed, boolean notificationForeground,
                                  String actionReceivedTimestamp, String actionTimestamp) {
        this.actionId = actionId;
        this.notificationQueued = notificationQueued;
        this.notificationDisplayed = notificationDisplayed;
        this.notificationClicked = notificationClicked;
        this.notificationDismissed = notificationDismissed;
        this.notificationForeground = notificationForeground;
        this.actionReceivedTimestamp = actionReceivedTimestamp;
        this.actionTimestamp = actionTimestamp;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public boolean isNotificationQueued() {
        return notificationQueued;
    }

    public void setNotificationQueued(boolean notificationQueued) {
        this.notificationQueued = notificationQueued;
    }

    public boolean isNotificationDisplayed() {
        return notificationDisplayed;
    }

    public void setNotificationDisplayed(boolean notificationDisplayed) {
        this.notificationDisplayed = notificationDisplayed;
    }

    public boolean isNotificationClicked() {
        return notificationClicked;
    }

    public void setNotificationClicked(boolean notificationClicked) {
        this.notificationClicked = notificationClicked;
    }

    public boolean isNotificationDismissed() {
        return notificationDismissed;
    }

    public void setNotificationDismissed(boolean notificationDismissed) {
        this.notificationDismissed = notificationDismissed;
    }

    public boolean isNotificationForeground() {
        return notificationForeground;
    }

    public void setNotificationForeground(boolean notificationForeground) {
        this.notificationForeground = notificationForeground;
    }

    public String getActionReceivedTimestamp() {
        return actionReceivedTimestamp;
    }

    public void setActionReceivedTimestamp(String actionReceivedTimestamp) {
        this.actionReceivedTimestamp = actionReceivedTimestamp;
    }

    public String getActionTimestamp() {
        return actionTimestamp;
    }

    public void setActionTimestamp(String actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }
}
