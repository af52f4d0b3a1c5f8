/*
 * Holds the descriptive fields for one piece of content, which NielsenTracker.loadMetadata turns
 * into a JSON object. The nested builder carries defaults and two optional Date values. build()
 * formats those dates into the string fields with the shared pattern, then hands itself to the
 * ContentMetadata constructor, which copies every field. Setters return the builder so calls can
 * be chained before build().
 */
package com.renvolia.bauernielsen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class ContentMetadata {

    /**
     * NielsenTracker sends a station type as its ordinal, so declaration order is part of the
     * output: CUSTOM is 0, OTA1 1, OTA2 2, MULTI_CAST 3 and OD 4. Inserting or reordering
     * constants changes the numbers sent.
     */
    public enum StationType {
        CUSTOM,
        OTA1,
        OTA2,
        MULTI_CAST,
        OD
    }

    public String type;
    public boolean isAudio;
    public String assetId;
    public String program;
    public String title;
    public long length;
    public String airDateStr;
    public String scheduledEndDateStr;
    public boolean isfullepisode;
    public int adLoadType;
    public StationType stationType;
    public String stationId;
    public String clientId;
    public String subBrand;
    public String progen;

    /**
     * Copies each field from the builder at construction. Every copied field is a primitive,
     * String or enum, so later setter calls on the same builder don't alter an instance already
     * built.
     */
    public ContentMetadata(ContentMetadataBuilder builder) {
        this.type = builder.type;
        this.isAudio = builder.isAudio;
        this.assetId = builder.assetId;
        this.program = builder.program;
        this.title = builder.title;
        this.length = builder.length;
        this.airDateStr = builder.airDateStr;
        this.scheduledEndDateStr = builder.scheduledEndDateStr;
        this.isfullepisode = builder.isfullepisode;
        this.adLoadType = builder.adLoadType;
        this.stationType = builder.stationType;
        this.stationId = builder.stationId;
        this.clientId = builder.clientId;
        this.subBrand = builder.subBrand;
        this.progen = builder.progen;
    }

    @Override
    public String toString() {
        // Renders every field with nulls printed as the text null; isAudio is wrapped in quotes
        // although it is a boolean.
        return "ContentMetadata{" +
                "type='" + type + '\'' +
                ", isAudio='" + isAudio + '\'' +
                ", assetId='" + assetId + '\'' +
                ", program='" + program + '\'' +
                ", title='" + title + '\'' +
                ", length=" + length +
                ", airDateStr='" + airDateStr + '\'' +
                ", scheduledEndDateStr='" + scheduledEndDateStr + '\'' +
                ", isfullepisode=" + isfullepisode +
                ", adLoadType=" + adLoadType +
                ", stationType=" + stationType +
                ", stationId='" + stationId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", subBrand='" + subBrand + '\'' +
                ", progen='" + progen + '\'' +
                '}';
    }

    public static class ContentMetadataBuilder {

        /**
         * Pattern has no separator between the day and the hour and uses "HH", a 0-23 hour, so
         * 13:05 and 01:05 format differently. The one SimpleDateFormat instance
         * is static, shared by every builder and not synchronized.
         */
        public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.getDefault());

        /**
         * Defaults used when no setter is called: type "content", isAudio true and adLoadType 2
         * reach the JSON unchanged.
         */
        public String type = "content";
        public boolean isAudio = true;
        public String assetId;
        public String program;
        public String title;

        public boolean isfullepisode;
        public int adLoadType = 2;

        public StationType stationType;
        public String stationId;
        public String clientId;
        public String subBrand;
        public String progen;

        /**
         * The Date fields are only inputs to build(); ContentMetadata keeps just the formatted
         * strings.
         */
        public Date scheduledEndDate;
        /**
         * Default already written in the builder's pattern, with day and hour run together; it
         * stays when no scheduledEndDate is set.
         */
        public String scheduledEndDateStr = "1970-01-0100:00:00";

        public long length = 86_400;
        public Date airDate;
        /**
         * Same rule as scheduledEndDateStr: this string is kept only while airDate is null.
         */
        public String airDateStr = "1970-01-0100:00:00";

        public ContentMetadataBuilder() {
        }

        public ContentMetadata build() {

            // A non-null Date wins over any string assigned directly to airDateStr or
            // scheduledEndDateStr, because the string is overwritten here. With a null Date the
            // current string, default or set by hand, is kept. build() changes the builder itself,
            // so a later build after setting the Date back to null still carries the previously
            // formatted string.
            if (airDate != null)
                airDateStr = dateFormat.format(airDate);

            if (scheduledEndDate != null)
                scheduledEndDateStr = dateFormat.format(scheduledEndDate);

            // Passes the builder itself, so the constructor reads the date strings only after they
            // were updated above.
            return new ContentMetadata(this);
        }

        public ContentMetadataBuilder setAdLoadType(int adLoadType) {
            this.adLoadType = adLoadType;
            return this;
        }

        public ContentMetadataBuilder setAirDate(Date airDate) {
            this.airDate = airDate;
            return this;
        }

        public ContentMetadataBuilder setAssetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        public ContentMetadataBuilder setAudio(boolean isAudio) {
            this.isAudio = isAudio;
            return this;
        }

        public ContentMetadataBuilder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public ContentMetadataBuilder setIsfullepisode(boolean isfullepisode) {
            this.isfullepisode = isfullepisode;
            return this;
        }

        public ContentMetadataBuilder setLength(long length) {
            this.length = length;
            return this;
        }

        public ContentMetadataBuilder setProgen(String progen) {
            this.progen = progen;
            return this;
        }


        public ContentMetadataBuilder setProgram(String program) {
            this.program = program;
            return this;
        }

        public ContentMetadataBuilder setScheduledEndDate(Date scheduledEndDate) {
            this.scheduledEndDate = scheduledEndDate;
            return this;
        }

        public ContentMetadataBuilder setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public ContentMetadataBuilder setStationType(StationType stationType) {
            this.stationType = stationType;
            return this;
        }

        public ContentMetadataBuilder setSubBrand(String subBrand) {
            this.subBrand = subBrand;
            return this;
        }

        public ContentMetadataBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ContentMetadataBuilder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
