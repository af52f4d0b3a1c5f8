/*
 * Holds one point of interest as stored on the client: its set and POI ids, name, coordinates,
 * geotile id, a geohash and a last-used time. The SerializedName keys fix the JSON field names
 * Gson uses. One constructor takes the geohash as given, and the other reads latitude and
 * longitude from a PoiCoordinate and derives the geohash from them. Only lastUsed can change after
 * construction, through its setter.
 */
package com.norrilor.serendipity.internal.modules.poi.model;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiCoordinate;
import com.google.gson.annotations.SerializedName;

import common.GeoHashDecoder;

import java.io.Serializable;

public class ContainerClientPoi implements Serializable {

    /**
     * Java serialization checks this value when reading back stored instances, so changing it
     * makes previously serialised objects unreadable.
     */
    private static final long serialVersionUID = 1561420690580634784L;

    @SerializedName("setId")
    private String setId;

    @SerializedName("poiId")
    private String poiId;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("geotileId")
    private String geotileId;

    @SerializedName("name")
    private String name;

    @SerializedName("geohash")
    private String geohash;

    @SerializedName("lastUsed")
    private long lastUsed;

    /**
     * Kept for reflective creation such as Gson, which fills the fields from the JSON keys
     * afterwards.
     */
    @SuppressWarnings("unused")
    public ContainerClientPoi() {
    }

    /**
     * Stores the geohash exactly as passed, without checking it against latitude and longitude.
     * Here poiId comes before name, while the other constructor takes name first; both are
     * Strings, so swapped arguments still compile.
     */
    public ContainerClientPoi(String setId, String poiId, String name, String geohash, double latitude,
                               double longitude, String geotileId, long lastUsed) {
        this.geohash = geohash;
        this.setId = setId;
        this.poiId = poiId;
        this.lastUsed = lastUsed;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geotileId = geotileId;
    }

    /**
     * Public constructor.
     *
     * @param setId      - Id for set.
     * @param name       - Name of poi.
     * @param poiId      - Poi id.
     * @param geotileId  - GeoTileId.
     * @param coordinate - Serialised coordinate type.
     * @param lastUsed   - Last used timestamp.
     */
    public ContainerClientPoi(String setId, String name, String poiId, String geotileId, PoiCoordinate
            coordinate, long lastUsed) {
        this.setId = setId;
        this.name = name;
        this.poiId = poiId;
        this.geotileId = geotileId;
        // coordinate must not be null. Its two values are read once and kept as primitives, so
        // later changes to the coordinate object don't reach this one.
        this.latitude = coordinate.getLatitude();
        this.longitude = coordinate.getLongitude();
        this.lastUsed = lastUsed;

        // Built from the stored coordinates at 12 characters of precision, so for objects made
        // this way the geohash always matches latitude and longitude.
        geohash = GeoHashDecoder.encode(this.latitude, this.longitude, 12);
    }

    public String getGeohash() {
        return geohash;
    }

    public String getGeotileId() {
        return geotileId;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getSetId() {
        return setId;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    @Override
    public String toString() {
        return "ContainerClientPoi{" +
                "setId='" + setId + '\'' +
                ", geohash='" + geohash + '\'' +
                ", poiId='" + poiId + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", geotileId='" + geotileId + '\'' +
                ", name='" + name + '\'' +
                ", lastUsed=" + lastUsed +
                '}';
    }
}
