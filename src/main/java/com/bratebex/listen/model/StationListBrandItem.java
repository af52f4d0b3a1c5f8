package com.bratebex.listen.model;

import xh.SerializedName;

/**
 * Fields map to the capitalised JSON keys BrandCode and BrandName.
 */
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
