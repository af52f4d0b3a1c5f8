package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the framework_data export call: the id under which the export can be fetched.
 */
public class ResponseExport {
    /**
     * Null when the answer carries no export_id.
     */
    @SerializedName("export_id") public String exportId;

    public String getExportId() { return exportId; }
}
