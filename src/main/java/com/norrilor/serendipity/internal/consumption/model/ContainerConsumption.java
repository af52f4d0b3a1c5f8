package com.norrilor.serendipity.internal.consumption.model;

import com.norrilor.serendipity.api.consumption.Consumption;

import common.TimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Describes (media asset) consumption of a user.
 */
public class ContainerConsumption implements Serializable, Comparable<ContainerConsumption> {
    /**
     * A fixed serialVersionUID keeps stored consumptions readable; changing it breaks
     * deserialization of earlier data.
     */
    private static final long serialVersionUID = 5321356125886248169L;
    /**
     * Whether it takes place on a cast device or not
     */
    private boolean casting;

    /**
     * Consumption identifier
     */
    private final String consumptionId;

    /**
     * Describes the consumption action.
     */
    private final Consumption.Action action;

    /**
     * Describes the delivery mode for the consumption.
     */
    private final Consumption.Delivery delivery;

    /**
     * The duration of the media asset being played.
     */
    private final long mediaAssetDuration;

    /**
     * The id of the media asset.
     */
    private final String mediaAssetId;

    /**
     * Any meta data that this media asset details.
     */
    private final JSONObject metaData;

    /**
     * The time offset used in its creation
     */
    private final long offset;

    /**
     * The play head position indicates where in the content's timeline the consumption takes place.
     */
    private final long playHeadPosition;

    /**
     * The safe form of the media asset id.
     */
    private final String safeMediaAssetId;

    /**
     * Time when the consumption took place.
     */
    private final long timestamp;

    /**
     * Describes the Consumption.
     *
     * @param consumptionId       the corresponding Id in the event
     * @param mediaAssetId        The id of the media asset.
     * @param safeMediaAssetId    The safe form of the media asset id.
     * @param action              Describes the consumption action.
     * @param delivery            Describes the delivery mode of the media asset.
     * @param timestamp           Describes when the consumption action was taken.
     * @param offset              The offset used of the event
     * @param playHeadPosition    The play head position indicates where in the content's timeline the
     *                            consumption takes place.
     * @param mediaAssetDuration  The total length of the media asset.
     * @param metaData            Any meta data that this media asset details; an empty object is used when null.
     */
    public ContainerConsumption(final String consumptionId,
                                final String mediaAssetId,
                                final String safeMediaAssetId,
                                final Consumption.Action action,
                                final Consumption.Delivery delivery,
                                final long timestamp,
                                final long offset,
                                final long playHeadPosition,
                                final long mediaAssetDuration,
                                final JSONObject metaData) {
        // No argument is checked. safeMediaAssetId is stored as given and is not derived from
        // mediaAssetId here, so the two can disagree.
        this.consumptionId = consumptionId;
        this.mediaAssetId = mediaAssetId;
        this.safeMediaAssetId = safeMediaAssetId;
        this.action = action;
        this.delivery = delivery;
        this.timestamp = timestamp;
        this.offset = offset;
        this.playHeadPosition = playHeadPosition;
        this.mediaAssetDuration = mediaAssetDuration;
        // A null metaData becomes a new empty JSONObject, so getMetaData never returns null. A
        // non-null argument is stored as the same instance, not a copy.
        this.metaData = metaData != null ? metaData : new JSONObject();
    }

    @Override
    public int compareTo(final ContainerConsumption containerConsumption) {
        // Only timestamp is compared, oldest first. Offset, id and action are ignored.
        // Long.compare avoids the overflow a subtraction could hit with far-apart values, for
        // example Long.MIN_VALUE against 1. Two consumptions at the same timestamp compare as 0,
        // so a sorted set or map built on this order keeps only one of them.
        return Long.compare(timestamp, containerConsumption.timestamp);
    }

    /**
     * Returns the action (play or stop).
     *
     * @return The action of the consumption.
     */
    public Consumption.Action getAction() {
        return action;
    }

    /**
     * Returns the ConsumptionId used for making the related event
     *
     * @return The ConsumptionId
     */
    public String getConsumptionId() {
        return consumptionId;
    }

    /**
     * Describes the delivery mode of the media asset.
     *
     * @return The delivery model of the media asset.
     */
    public Consumption.Delivery getDelivery() {
        return delivery;
    }

    /**
     * Returns the total length of the media asset.
     *
     * @return The total length of the media asset.
     */
    public long getMediaAssetDuration() {
        return mediaAssetDuration;
    }

    /**
     * Returns the media asset id.
     *
     * @return The media asset id.
     */
    public String getMediaAssetId() {
        return mediaAssetId;
    }

    /**
     * Returns the meta data object of the consumption.
     *
     * @return The meta data object.
     */
    public JSONObject getMetaData() {
        // The stored object itself is returned, so changes to it alter this consumption.
        return metaData;
    }

    /**
     * Returns the Time Offset used for creation of the event
     *
     * @return The Time Offset used
     */
    public long getOffset() {
        return offset;
    }

    /**
     * The play head position indicates where in the content's timeline the consumption takes place.
     *
     * @return The play head position.
     */
    public long getPlayHeadPosition() {
        return playHeadPosition;
    }

    /**
     * Returns the safe form of the media asset id.
     *
     * @return The safe media asset id.
     */
    public String getSafeMediaAssetId() {
        return safeMediaAssetId;
    }

    /**
     * Returns the timestamp of the consumption action.
     *
     * @return The timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }


    /**
     * casting is not a constructor argument. It starts false and is the only field that can change
     * after construction.
     */
    public boolean isCasting() {
        return casting;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    @Override
    public String toString() {
        // Unlike the container session and state, the timestamp here is formatted without the
        // offset, which is printed separately.
        return "ContainerConsumption{" +
                "consumptionId='" + consumptionId + '\'' +
                ", mediaAssetId='" + mediaAssetId + '\'' +
                ", safeMediaAssetId='" + safeMediaAssetId + '\'' +
                ", action=" + action +
                ", delivery=" + delivery +
                ", metaData=" + metaData +
                ", playHeadPosition=" + playHeadPosition +
                ", mediaAssetDuration=" + mediaAssetDuration +
                ", timestamp=" + TimeUtils.formatTimestamp(timestamp) +
                ", offset=" + offset +
                ", casting=" + casting +
                '}';
    }
}
