/*
 * Gson-mapped record of one media consumption event. It holds delivery, asset id and title, play
 * head position, action, asset duration, a free-form metadata object and a timestamp. The extra
 * consumptionId field is transient, so neither Gson (which skips transient fields by default) nor
 * Java serialisation writes or reads it. It exists only in memory after setConsumptionId is
 * called. All other fields are public and mirrored by plain getters and setters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import java.io.Serializable;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class RetrofitConsumptionEntity implements Serializable {

    private static final long serialVersionUID = 8477746575960718343L;

    @SerializedName("media_delivery") public String mediaDelivery;
    @SerializedName("media_asset_identifier") public String mediaAssetId;
    /**
     * Both long fields here and below default to 0 when their key is absent, so a 0 may mean
     * either missing or a real zero.
     */
    @SerializedName("play_head_position") public long playHeadPosition;
    @SerializedName("media_action") public String mediaAction;
    @SerializedName("media_asset_duration") public long mediaAssetDuration;
    /**
     * Metadata is kept as a raw Gson JsonObject, so nested content of any shape passes through
     * without a fixed schema; it is null when the key is absent.
     */
    @SerializedName("metadata") public JsonObject metadata;
    @SerializedName("timestamp") public String timestamp;
    @SerializedName("media_asset_title") public String mediaAssetTitle;

    // Not serialised
    public transient String consumptionId;

    public RetrofitConsumptionEntity() {
    }

    /**
     * This constructor sets every JSON field but not consumptionId, which stays null until
     * setConsumptionId is called.
     */
    public RetrofitConsumptionEntity(String mediaDelivery, String mediaAssetId, long playHeadPosition, String mediaAction,
                                     long mediaAssetDuration, JsonObject metadata, String timestamp, String mediaAssetTitle) {
        this.mediaDelivery = mediaDelivery;
        this.mediaAssetId = mediaAssetId;
        this.playHeadPosition = playHeadPosition;
        this.mediaAction = mediaAction;
        this.mediaAssetDuration = mediaAssetDuration;
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.mediaAssetTitle = mediaAssetTitle;
    }

    /**
     * This returns null after any Gson or Java deserialisation, because the transient field is
     * skipped both ways and has to be set again locally.
     */
    public String getConsumptionId() {
        return consumptionId;
    }

    public String getMediaAction() {
        return mediaAction;
    }

    public long getMediaAssetDuration() {
        return mediaAssetDuration;
    }

    public String getMediaAssetId() {
        return mediaAssetId;
    }

    public String getMediaAssetTitle() {
        return mediaAssetTitle;
    }

    public String getMediaDelivery() {
        return mediaDelivery;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public long getPlayHeadPosition() {
        return playHeadPosition;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The value lives only in memory and is dropped when the object is serialised by either Gson
     * or Java serialisation.
     */
    public void setConsumptionId(String consumptionId) {
        this.consumptionId = consumptionId;
    }

    public void setMediaAction(String mediaAction) {
        this.mediaAction = mediaAction;
    }

    public void setMediaAssetDuration(long mediaAssetDuration) {
        this.mediaAssetDuration = mediaAssetDuration;
    }

    public void setMediaAssetId(String mediaAssetId) {
        this.mediaAssetId = mediaAssetId;
    }

    public void setMediaAssetTitle(String mediaAssetTitle) {
        this.mediaAssetTitle = mediaAssetTitle;
    }

    public void setMediaDelivery(String mediaDelivery) {
        this.mediaDelivery = mediaDelivery;
    }

    public void setMetadata(JsonObject metadata) {
        this.metadata = metadata;
    }

    public void setPlayHeadPosition(long playHeadPosition) {
        this.playHeadPosition = playHeadPosition;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
