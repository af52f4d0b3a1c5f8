package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the framework_data delete call.
 */
public class ResponseDelete {
    /**
     * False both for a refused delete and for an answer without the key.
     */
    @SerializedName("deleted") public boolean deleted;

    public boolean isDeleted() { return deleted; }
}
