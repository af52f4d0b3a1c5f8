/*
 * Bridges a sign-in client's connection events into an ApiClientImpl: on connect it starts sign-in
 * with callbacks that report back to that client, and on failure it either skips sign-in or fails
 * the client while holding the client's lock.
 */
package app.api.call;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import common.ConnectionSettings;
import com.google.android.gms.common.internal.Preconditions;

/** Connection callbacks that call into an ApiClientImpl. */
public final class ConnectionCallbacks
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  public final ApiClientImpl client;

  /**
   * @param client The client that these callbacks report to.
   */
  public ConnectionCallbacks(ApiClientImpl client) {
    this.client = client;
  }

  @Override
  public final void onConnected(Bundle bundle) {
    // Fails fast with a NullPointerException when clientSettings is null, before sign-in is
    // started.
    final ConnectionSettings clientSettings = Preconditions.checkNotNull(client.clientSettings);

    Preconditions.checkNotNull(client.signInClient)
        .signIn(new SignInCallbacks(client));
  }

  @Override
  public final void onConnectionSuspended(int cause) {}

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    client.lock.lock();
    try {
      // A failure with no resolution is tolerated only when sign-in is optional; connecting then
      // continues without an account.
      if (client.signInOptional && !result.hasResolution()) {
        client.skipSignIn();
        client.tryFinishConnecting();
      } else {
        client.onFailure(result);
      }
    } finally {
      client.lock.unlock();
    }
  }
}
