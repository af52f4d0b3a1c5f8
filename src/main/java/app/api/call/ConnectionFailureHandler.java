/*
 * On any connection failure, completes the held result with a Status of code 8; the
 * ConnectionResult details are not used.
 */
package app.api.call;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public final class ConnectionFailureHandler implements com.google.android.gms.common.api.c_2.c_3 {
    public final AppUtils pendingResult;

    public ConnectionFailureHandler(AppUtils pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.pendingResult.setResult(new Status(8));
    }
}
