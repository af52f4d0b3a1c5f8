/*
 * Declares the client telemetry feature at version 1 and a one-element array listing it.
 */
package app.cast.support;

import com.google.android.gms.common.Feature;

public final class TelemetryFeatures {
    public static final Feature CLIENT_TELEMETRY = new Feature("CLIENT_TELEMETRY", 1);
    public static final Feature[] TELEMETRY_FEATURES = {CLIENT_TELEMETRY};
}
