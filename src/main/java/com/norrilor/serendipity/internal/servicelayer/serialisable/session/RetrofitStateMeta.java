/*
 * Wraps the single detected_by string that RetrofitState nests under its metadata key, so the JSON
 * holds an object rather than a bare string at that point. The ContainerState constructor of
 * RetrofitState fills it from the container's meta value.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class RetrofitStateMeta implements Serializable {

    private static final long serialVersionUID = -5884102916059314845L;
    @SerializedName(value = "detected_by")
    private String detectedBy;

    public RetrofitStateMeta() {
    }

    public RetrofitStateMeta(String detectedBy) {
        this.detectedBy = detectedBy;
    }

    public String getDetectedBy() {
        return detectedBy;
    }

    public void setDetectedBy(String detectedBy) {
        this.detectedBy = detectedBy;
    }

    @Override
    public String toString() {
        return "RetrofitStateMeta{" +
                "detectedBy='" + detectedBy + '\'' +
                '}';
    }
}
