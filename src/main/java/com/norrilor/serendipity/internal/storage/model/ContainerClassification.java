/*
 * Serializable holder of one classification record: a classification id, a postcode, a tile id, a
 * last-used value and a set of area and segment codes. Gson maps each field to the JSON key in its
 * @SerializedName, so a Java field can be renamed without changing the JSON, but the annotation
 * strings must keep matching the stored data. Instances come either from the no-arg constructor,
 * filled by setters or Gson, or from the all-fields constructor.
 */
package com.norrilor.serendipity.internal.storage.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ContainerClassification implements Serializable {

    private static final long serialVersionUID = -7267447313048214470L;

    @SerializedName("classification_id")
    private String classificationId;

    @SerializedName("postcode")
    private String postcode;

    /**
     * Held as an int, so it is 0 rather than absent when the JSON has no such key.
     */
    @SerializedName("acorn_code")
    private int acornCode;

    /**
     * Starts as "" rather than null, like the other code fields below; Gson builds objects through
     * an available no-arg constructor, so a key missing from the JSON leaves "" in place.
     */
    @SerializedName("ons_code")
    private String onsCode = "";

    /**
     * This JSON key is camelCase, unlike the snake_case keys above.
     */
    @SerializedName("experianCode")
    private String experianCode = "";

    @SerializedName("tileId")
    private String tileId;

    @SerializedName("lastUsed")
    private long lastUsed;

    @SerializedName("NUTS1")
    private String nuts1 = "";

    @SerializedName("NUTS2")
    private String nuts2 = "";

    @SerializedName("NUTS3")
    private String nuts3 = "";

    @SerializedName("LAU1")
    private String lau1 = "";

    @SerializedName("LAU2")
    private String lau2 = "";

    /**
     * Leaves classificationId, postcode and tileId null, acornCode and lastUsed 0, and the
     * remaining codes "".
     */
    public ContainerClassification() {

    }

    /**
     * Assigns every argument as given, so a null passed here replaces the "" default of a code
     * field.
     */
    public ContainerClassification(String classificationId, String postcode, int acornCode, String onsCode,
            String experianCode, String tileId, long lastUsed, String nuts1, String nuts2,
            String nuts3, String lau1, String lau2) {
        this.classificationId = classificationId;
        this.postcode = postcode;
        this.acornCode = acornCode;
        this.onsCode = onsCode;
        this.experianCode = experianCode;
        this.tileId = tileId;
        this.lastUsed = lastUsed;
        this.nuts1 = nuts1;
        this.nuts2 = nuts2;
        this.nuts3 = nuts3;
        this.lau1 = lau1;
        this.lau2 = lau2;
    }

    public int getAcornCode() {
        return acornCode;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public String getExperianCode() {
        return experianCode;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public String getLau1() {
        return lau1;
    }

    public String getLau2() {
        return lau2;
    }

    public String getNuts1() {
        return nuts1;
    }

    public String getNuts2() {
        return nuts2;
    }

    public String getNuts3() {
        return nuts3;
    }

    public String getOnsCode() {
        return onsCode;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getTileId() {
        return tileId;
    }

    public void setAcornCode(int acornCode) {
        this.acornCode = acornCode;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }

    public void setExperianCode(String experianCode) {
        this.experianCode = experianCode;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setLau1(String lau1) {
        this.lau1 = lau1;
    }

    public void setLau2(String lau2) {
        this.lau2 = lau2;
    }

    public void setNuts1(String nuts1) {
        this.nuts1 = nuts1;
    }

    public void setNuts2(String nuts2) {
        this.nuts2 = nuts2;
    }

    public void setNuts3(String nuts3) {
        this.nuts3 = nuts3;
    }

    public void setOnsCode(String onsCode) {
        this.onsCode = onsCode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setTileId(String tileId) {
        this.tileId = tileId;
    }

    /**
     * Quotes each string field, so a null prints as 'null' and an empty code prints as ''.
     */
    @Override
    public String toString() {
        return "ContainerClassification{" + "classificationId='" + classificationId + '\''
                + ", postcode='" + postcode + '\'' + ", acornCode=" + acornCode + ", onsCode='"
                + onsCode + '\'' + ", experianCode='" + experianCode + '\'' + ", tileId='" + tileId
                + '\'' + ", lastUsed=" + lastUsed + ", nuts1='" + nuts1 + '\'' + ", nuts2='" + nuts2
                + '\'' + ", nuts3='" + nuts3 + '\'' + ", lau1='" + lau1 + '\'' + ", lau2='" + lau2
                + '\'' + '}';
    }
}
