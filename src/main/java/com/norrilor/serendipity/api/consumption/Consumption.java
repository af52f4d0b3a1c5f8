package com.norrilor.serendipity.api.consumption;

import java.util.Date;

import org.json.JSONObject;

/**
 * Describes (media asset) consumption of a user.
 */
public class Consumption {
    /**
     * Whether it takes place on a cast device or not
     */
    public boolean casting;

    /**
     * Describes the consumption action.
     */
    public final Action action;

    /**
     * Describes the delivery mode for the consumption.
     */
    public final Delivery delivery;

    /**
     * The duration of the media asset being played.
     */
    public final long mediaAssetDuration;
    /**
     * The id of the media asset.
     */
    public final String mediaAssetId;
    /**
     * Any meta data that this media asset details.
     */
    public final JSONObject metaData;
    /**
     * The play head position indicates where in the content's timeline the consumption takes place.
     */
    public final long playHeadPosition;

    /**
     * Time when the consumption took place.
     */
    public final Date timestamp;

    /**
     * Describes the Consumption.
     *
     * @param mediaAssetId        The id of the media asset.
     * @param action              Describes the consumption action.
     * @param delivery            Describes the delivery mode of the media asset.
     * @param timestamp           Describes when the consumption action was taken.
     * @param playHeadPosition    The play head position indicates where in the content's timeline the
     *                            consumption takes place.
     * @param mediaAssetDuration  The total length of the media asset.
     * @param metaData            Any meta data that this media asset details; an empty object is used when null.
     */
    public Consumption(final String mediaAssetId,
                       final Action action,
                       final Delivery delivery,
                       final Date timestamp,
                       final long playHeadPosition,
                       final long mediaAssetDuration,
                       final JSONObject metaData) {
        // No argument is checked. A null id, action, delivery or timestamp is stored and later
        // returned as given.
        this.mediaAssetId = mediaAssetId;
        this.action = action;
        this.delivery = delivery;
        this.timestamp = timestamp;
        this.playHeadPosition = playHeadPosition;
        this.mediaAssetDuration = mediaAssetDuration;
        // A null metaData becomes a new empty JSONObject, so getMetaData never returns null. A
        // non-null argument is stored as the same instance, not a copy, so the caller's later
        // edits show up here.
        this.metaData = metaData != null ? metaData : new JSONObject();
    }

    /**
     * Returns the action (play or stop).
     *
     * @return The action of the consumption.
     */
    public Action getAction() {
        return action;
    }

    /**
     * Describes the delivery mode of the media asset.
     *
     * @return The delivery model of the media asset.
     */
    public Delivery getDelivery() {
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
        // The stored object itself is returned, so entries put into it become part of this
        // consumption.
        return metaData;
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
     * Returns the timestamp of the consumption action.
     *
     * @return The timestamp.
     */
    public Date getTimestamp() {
        // The stored Date instance itself is returned. Date is mutable, so changing it changes
        // this consumption's time.
        return timestamp;
    }

    /**
     * casting is not a constructor argument. It starts false and is the only field that can change
     * after construction.
     */
    public boolean isCasting() {
        return casting;
    }

    /**
     * Describes the action that a consumer takes.
     */
    public enum Action {

        /**
         * The consumer has started playing the media asset.
         */
        PLAY,

        /**
         * The consumer has stopped playing the media asset.
         */
        STOP,

    }

    /**
     * Describes the delivery type of the media asset.
     */
    public enum Delivery {
        /**
         * The consumer has streamed content from a server.
         */
        STREAMED,

        /**
         * The consumer has downloaded the media asset and may have viewed offline.
         */
        DOWNLOADED,
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    @Override
    public String toString() {
        // metaData and timestamp are printed with their own toString methods, so the Date appears
        // in the default time zone.
        return "Consumption{" +
                "mediaAssetId='" + mediaAssetId + '\'' +
                ", action=" + action +
                ", delivery=" + delivery +
                ", metaData=" + metaData +
                ", playHeadPosition=" + playHeadPosition +
                ", mediaAssetDuration=" + mediaAssetDuration +
                ", timestamp=" + timestamp +
                ", casting=" + casting +
                '}';
    }
}
