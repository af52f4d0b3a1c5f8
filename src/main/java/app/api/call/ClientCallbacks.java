package app.api.call;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Base interface for handling a ApiClient's connection state change.
 *
 */
public interface ClientCallbacks {
  void onConnected(Bundle connectionHint);

  void onConnectionSuspended(int statusCode, boolean hasResolution);

  void onConnectionFailed(ConnectionResult result);
}
