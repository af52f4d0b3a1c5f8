package app.api.call;

import com.google.android.gms.common.ConnectionResult;

/**
 * Receives failures from connecting the client to the service.
 */
public interface OnConnectionFailedListener {
  /**
   * Called when there was an error connecting the client to the service.
   *
   * @param result A ConnectionResult that can be used for resolving the error.
   */
  void onConnectionFailed(ConnectionResult result);
}
