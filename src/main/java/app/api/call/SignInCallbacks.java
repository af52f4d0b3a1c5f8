/*
 * Receives a sign-in response and, if the ApiClientImpl is still reachable, wraps it in a
 * SignInResponseTask posted to the manager's handler as message 1.
 */
package app.api.call;

import android.os.Message;

import com.google.android.gms.signin.internal.zak;

import signin.SignInCallbackStub;

import java.lang.ref.WeakReference;

/** Sign-in callbacks that forward the response to an ApiClientImpl. */
public final class SignInCallbacks extends SignInCallbackStub {
  public final WeakReference<ApiClientImpl> clientRef;

  public SignInCallbacks(ApiClientImpl apiClient) {
    // The weak reference lets the client be collected while sign-in is in flight; a late response
    // is then dropped.
    clientRef = new WeakReference<>(apiClient);
  }

  @Override
  public final void onSignInComplete(zak signInResponse) {
    ApiClientImpl client = clientRef.get();
    if (client == null) {
      return;
    }
    // Hand the response to the manager's handler.
    final ConnectionManager main = client.manager;
    SignInResponseTask task = new SignInResponseTask(client, client, signInResponse);
    Message message = main.handler.obtainMessage(1, task);
    main.handler.sendMessage(message);
  }
}
