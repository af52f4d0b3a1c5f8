/*
 * Applies a sign-in response to a connecting ApiClientImpl: full success records the resolved
 * account and tries to finish connecting, an unresolvable failure with optional sign-in skips
 * sign-in, and any other outcome fails the client.
 */
package app.api.call;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Applies a sign-in response to the connecting {@link ApiClientImpl}.
 */
public final class SignInResponseTask extends SignInTask {
  public final zak signInResponse;
  public final ApiClientImpl client;

  /**
   * The ClientState goes to the base task while the ApiClientImpl is kept here; SignInCallbacks
   * passes the same object for both.
   */
  public SignInResponseTask(ClientState client, ApiClientImpl apiClient, zak signInResponse) {
    super(client);
    this.client = apiClient;
    this.signInResponse = signInResponse;
  }


  @Override
  public final void handleSignInResponse() {
    ApiClientImpl apiClient = client;
    zak response = signInResponse;
    // Responses are only handled while the client is still in step 0.
    if (apiClient.inStep(0)) {
      ConnectionResult result = response.zaa();
      if (result.isSuccess()) {
        zav resolveAccountResponse = Preconditions.checkNotNull(response.zab());
        ConnectionResult resolveResult = resolveAccountResponse.zaa();
        // Sign-in success does not imply the account was resolved; a failed resolve is logged at
        // what-a-terrible-failure level and fails the client with the resolve result.
        if (!resolveResult.isSuccess()) {
          String s = String.valueOf(resolveResult);
          Exception e = new Exception();
          Log.wtf("GACConnecting", "Sign-in succeeded with resolve account failure: ".concat(s), e);
          apiClient.onFailure(resolveResult);
        } else {
          apiClient.accountResolved = true;
          // A successful resolve must carry an account accessor; checkNotNull throws otherwise.
          apiClient.accountAccessor = Preconditions.checkNotNull(resolveAccountResponse.zab());
          apiClient.saveDefaultAccount = resolveAccountResponse.zac();
          apiClient.fromCrossClientAuth = resolveAccountResponse.zad();
          apiClient.tryFinishConnecting();
        }
      } else if (apiClient.signInOptional && !result.hasResolution()) {
        apiClient.skipSignIn();
        apiClient.tryFinishConnecting();
      } else {
        apiClient.onFailure(result);
      }
    }
  }
}
