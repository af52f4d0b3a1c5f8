/*
 * Wraps one parsed CvcqlProfileAction together with the state tracked for it after receipt: timing
 * values, an error code, and queued, displayed, clicked, dismissed and foreground flags. Each
 * profile-action constructor copies identity and version fields from the action, stores a Gson
 * JSON string of the whole action in serialised, and keeps the payload of its notification. Title,
 * text, URI, buttons, image URI and notification type are all read through that payload, and
 * getSerendipityNotification combines them with absoluteTimestamp into the public
 * SerendipityNotification. The @SerializedName keys let Gson write and read the object as JSON,
 * and the setters let stored state be updated after construction.
 */
package com.norrilor.serendipity.internal.cvcql.action;

import android.graphics.Bitmap;

import com.norrilor.serendipity.api.notification.SerendipityNotification;
import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPayload;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;

import common.TimeUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Container object for a cvcql action and its delivery state.
 */
public class ContainerAction implements Serializable {

    /**
     * Fixed version tag for Java serialization; changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4924945103523457952L;

    /**
     * Produced by TimeUtils.toExpiryMillis from the action's expires value, except in the
     * actionId-only constructor, which sets it to the creation time. It is public, like
     * actionVersion, so it can be read or written without the accessors.
     */
    @SerializedName("expires")
    public long expires;
    @SerializedName("action_version")
    public int actionVersion;
    @SerializedName("min_profile_version")
    private int minProfileVersion;
    @SerializedName("cvcql_version")
    private String cvcqlVersion;
    @SerializedName("action_id")
    private String actionId;
    @SerializedName("profile_name")
    private String profileName;
    /**
     * Set only by the queued-action constructor or setAbsoluteTimestamp; the error constructor
     * leaves it at 0, and getSerendipityNotification uses it as the sent time.
     */
    @SerializedName("absolute_timestamp")
    private long absoluteTimestamp;
    /**
     * Captured from TimeUtils.currentOffset() at construction and kept unchanged until setOffset
     * is called.
     */
    @SerializedName("offset")
    private long offset;
    @SerializedName("action_type")
    private CvcqlAction.Type actionType;
    /**
     * Gson JSON of the entire CvcqlProfileAction as it was at construction time, or an empty
     * string for the actionId-only constructor.
     */
    @SerializedName("serialised")
    private String serialised;
    /**
     * This and errorTimestamp are filled only by the error constructor or their setters; the other
     * constructors leave both at 0.
     */
    @SerializedName("action_error")
    private int actionError;
    /**
     * Delivery flags default to false: the error constructor sets none of them, the queued
     * constructor sets only actionQueued, and the actionId-only constructor sets queued, displayed
     * and clicked to true.
     */
    @SerializedName("action_queued")
    private boolean actionQueued;
    @SerializedName("action_displayed")
    private boolean actionDisplayed;
    @SerializedName("action_clicked")
    private boolean actionClicked;
    @SerializedName("action_dismissed")
    private boolean actionDismissed;
    @SerializedName("action_foreground")
    private boolean actionForeground;
    @SerializedName("action_timestamp")
    private long actionTimestamp;
    @SerializedName("error_timestamp")
    private long errorTimestamp;
    /**
     * Optional image kept alongside the action; toString reports only whether it is present.
     */
    @SerializedName("bitmap")
    private Bitmap bitmap;
    /**
     * Every payload-derived getter dereferences this field, so those getters need it to be
     * non-null.
     */
    @SerializedName("cvcql_payload")
    private CvcqlPayload cvcqlPayload;
    /**
     * Wall-clock time from System.currentTimeMillis at the moment the object was built.
     */
    @SerializedName("received_timestamp")
    private long receivedTimestamp;

    /**
     * Leaves every field at its Java default (null, 0 or false); Gson can use this constructor
     * when reading the JSON form.
     */
    public ContainerAction() {
    }

    /**
     * Create ContainerAction object for cvcql profile action that has error.
     *
     * @param cvcqlProfileAction The cvcql action that has error.
     * @param actionType The {@link CvcqlAction.Type}.
     * @param actionError The action error.
     * @param errorTimestamp The timestamp when action has error.
     */
    public ContainerAction(CvcqlProfileAction cvcqlProfileAction, CvcqlAction.Type actionType, int actionError,
                           long errorTimestamp) {
        // A null profile name becomes an empty string, so profileName starts non-null. The action
        // must have a non-null notification because its payload is read below; absoluteTimestamp,
        // actionTimestamp and all delivery flags stay at their defaults.
        profileName = cvcqlProfileAction.getProfileName() != null ? cvcqlProfileAction.getProfileName() : "";
        cvcqlVersion = cvcqlProfileAction.getCvcqlVersion();
        minProfileVersion = cvcqlProfileAction.getMinProfileVersion();
        actionVersion = cvcqlProfileAction.getActionVersion();
        actionId = cvcqlProfileAction.getActionId();
        expires = TimeUtils.toExpiryMillis(cvcqlProfileAction.getExpires());
        this.actionError = actionError;
        this.errorTimestamp = errorTimestamp;

        offset = TimeUtils.currentOffset();

        this.actionType = actionType;
        serialised = new Gson().toJson(cvcqlProfileAction, CvcqlProfileAction.class);
        cvcqlPayload = cvcqlProfileAction.getCvcqlNotification().getPayload();
        receivedTimestamp = System.currentTimeMillis();
    }

    /**
     * Create ContainerAction object for cvcql profile action.
     *
     * @param cvcqlProfileAction The cvcql profile action.
     * @param actionType The {@link CvcqlAction.Type}
     * @param absoluteTimestamp The absolute timestamp of the action.
     * @param actionQueued The status of whether the action is queued.
     * @param actionTimestamp The action timestamp.
     */
    public ContainerAction(CvcqlProfileAction cvcqlProfileAction, CvcqlAction.Type actionType, long absoluteTimestamp,
                           boolean actionQueued, long actionTimestamp) {
        // Same copying as the error constructor, but the caller supplies absoluteTimestamp,
        // actionQueued and actionTimestamp instead, while actionError and errorTimestamp stay 0.
        profileName = cvcqlProfileAction.getProfileName() != null ? cvcqlProfileAction.getProfileName() : "";
        cvcqlVersion = cvcqlProfileAction.getCvcqlVersion();
        minProfileVersion = cvcqlProfileAction.getMinProfileVersion();
        actionVersion = cvcqlProfileAction.getActionVersion();
        actionId = cvcqlProfileAction.getActionId();
        expires = TimeUtils.toExpiryMillis(cvcqlProfileAction.getExpires());
        this.absoluteTimestamp = absoluteTimestamp;

        offset = TimeUtils.currentOffset();

        this.actionType = actionType;
        serialised = new Gson().toJson(cvcqlProfileAction, CvcqlProfileAction.class);
        cvcqlPayload = cvcqlProfileAction.getCvcqlNotification().getPayload();
        this.actionQueued = actionQueued;
        this.actionTimestamp = actionTimestamp;
        receivedTimestamp = System.currentTimeMillis();
    }

    /**
     * Builds an entry from an action id alone: type UNKNOWN, empty serialised JSON, expiry and
     * action time set to now, and queued, displayed and clicked already true while dismissed and
     * foreground stay false. Because cvcqlPayload is null, getSerendipityNotification and the
     * payload getters throw NullPointerException on such an object until setCvcqlPayload is
     * called.
     */
    public ContainerAction(String actionId) {
        this.profileName = "";
        this.cvcqlVersion = "cvcql_version";
        this.minProfileVersion = 1;
        this.actionVersion = 1;
        this.actionId = actionId;
        this.expires = System.currentTimeMillis();
        this.absoluteTimestamp = 0;
        this.offset = TimeUtils.currentOffset();
        this.actionType = CvcqlAction.Type.UNKNOWN;
        this.serialised = "";
        this.cvcqlPayload = null;
        this.actionTimestamp = System.currentTimeMillis();
        this.receivedTimestamp = System.currentTimeMillis();
        this.actionQueued = true;
        this.actionDisplayed = true;
        this.actionClicked = true;
    }

    /**
     * Converts absoluteTimestamp through a Calendar into a Date, so an absoluteTimestamp of 0, as
     * left by the error constructor, gives a sentAt at the epoch instant; every other value comes
     * from the payload through the getters below.
     */
    public SerendipityNotification getSerendipityNotification() {
        SerendipityNotification.Type type = getNotificationType();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getAbsoluteTimestamp());
        Date sentAt = calendar.getTime();

        String title = getTitle();

        String message = getText();

        String clickUri = getUri();

        List<SerendipityNotificationButton> buttons = getButtons();

        return new SerendipityNotification(type,
                sentAt,
                title,
                message,
                clickUri,
                buttons,
                getImageUri());
    }

    public long getAbsoluteTimestamp() {
        return absoluteTimestamp;
    }

    public int getActionError() {
        return actionError;
    }

    public String getActionId() {
        return actionId;
    }

    public long getActionTimestamp() {
        return actionTimestamp;
    }

    public CvcqlAction.Type getActionType() {
        return actionType;
    }

    public int getActionVersion() {
        return actionVersion;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Buttons, image URI, type, text, title and URI are all fetched from cvcqlPayload on each call
     * with nothing cached, so replacing the payload with setCvcqlPayload changes every later
     * result.
     */
    public List<SerendipityNotificationButton> getButtons() {
        return cvcqlPayload.getSerendipityNotificationButtons();
    }

    public CvcqlPayload getCvcqlPayload() {return cvcqlPayload;}

    public String getCvcqlVersion() {return cvcqlVersion;}

    public long getErrorTimestamp() {
        return errorTimestamp;
    }

    public long getExpires() {
        return expires;
    }

    public String getImageUri() {return cvcqlPayload.getImageUri();}

    public int getMinProfileVersion() {
        return minProfileVersion;
    }

    public SerendipityNotification.Type getNotificationType() {
        return cvcqlPayload.getNotificationType();
    }

    public long getOffset() {
        return offset;
    }

    public String getProfileName() {
        return profileName;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public String getSerialised() {
        return serialised;
    }

    public String getText() {
        return cvcqlPayload.getMessage();
    }

    public String getTitle() {
        return cvcqlPayload.getTitle();
    }

    public String getUri() {
        return cvcqlPayload.getUri();
    }

    public boolean isActionClicked() {
        return actionClicked;
    }

    public boolean isActionDismissed() {
        return actionDismissed;
    }

    public boolean isActionDisplayed() {
        return actionDisplayed;
    }

    public boolean isActionForeground() {
        return actionForeground;
    }

    public boolean isActionQueued() {
        return actionQueued;
    }

    public void setAbsoluteTimestamp(long absoluteTimestamp) {
        this.absoluteTimestamp = absoluteTimestamp;
    }

    public void setActionClicked(boolean actionClicked) {
        this.actionClicked = actionClicked;
    }

    public void setActionDismissed(boolean actionDismissed) {
        this.actionDismissed = actionDismissed;
    }

    public void setActionDisplayed(boolean actionDisplayed) {
        this.actionDisplayed = actionDisplayed;
    }

    public void setActionError(int actionError) {
        this.actionError = actionError;
    }

    public void setActionForeground(boolean actionForeground) {
        this.actionForeground = actionForeground;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionQueued(boolean actionQueued) {
        this.actionQueued = actionQueued;
    }

    public void setActionTimestamp(long actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }

    public void setActionType(CvcqlAction.Type actionType) {
        this.actionType = actionType;
    }

    public void setActionVersion(int actionVersion) {
        this.actionVersion = actionVersion;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCvcqlPayload(CvcqlPayload cvcqlPayload) {this.cvcqlPayload = cvcqlPayload;}

    public void setCvcqlVersion(String cvcqlVersion) {this.cvcqlVersion = cvcqlVersion;}

    public void setErrorTimestamp(long errorTimestamp) {
        this.errorTimestamp = errorTimestamp;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setMinProfileVersion(int minProfileVersion) {
        this.minProfileVersion = minProfileVersion;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setReceivedTimestamp(long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    public void setSerialised(String serialised) {
        this.serialised = serialised;
    }

    /**
     * Expiry, action, error and received times go through TimeUtils.formatMillis, while
     * absoluteTimestamp and offset print as raw numbers; the bitmap appears only as true or false,
     * and the payload through its own toString.
     */
    @Override
    public String toString() {
        String bitmapStr;
        if (bitmap != null) {
            bitmapStr = "true";
        } else {
            bitmapStr = "false";
        }
        return "ContainerAction{" +
                "expires=" + TimeUtils.formatMillis(expires) +
                ", actionVersion=" + actionVersion +
                ", minProfileVersion=" + minProfileVersion +
                ", cvcqlVersion='" + cvcqlVersion + '\'' +
                ", actionId='" + actionId + '\'' +
                ", profileName='" + profileName + '\'' +
                ", absoluteTimestamp=" + absoluteTimestamp +
                ", offset=" + offset +
                ", actionType=" + actionType +
                ", serialised='" + serialised + '\'' +
                ", actionError=" + actionError +
                ", actionQueued=" + actionQueued +
                ", actionDisplayed=" + actionDisplayed +
                ", actionClicked=" + actionClicked +
                ", actionDismissed=" + actionDismissed +
                ", actionForeground=" + actionForeground +
                ", actionTimestamp=" + TimeUtils.formatMillis(actionTimestamp) +
                ", errorTimestamp=" + TimeUtils.formatMillis(errorTimestamp) +
                ", bitmap=" + bitmapStr +
                ", cvcqlPayload=" + cvcqlPayload +
                ", receivedTimestamp=" + TimeUtils.formatMillis(receivedTimestamp) +
                '}';
    }

}
