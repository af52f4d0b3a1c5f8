/*
 * Gson fills these two fields from the JSON keys BrandCode and BrandName.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class StationListBrandItem {
    @SerializedName("BrandCode")
    public String brandCode;

    @SerializedName("BrandName")
    public String brandName;

    @Override
    public String toString() {
        return "StationListBrandItem{" +
                "brandCode='" + brandCode + '\'' +
                ", brandName='" + brandName + '\'' +
                '}';
    }
}
