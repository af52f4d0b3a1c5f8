package signin;

import com.google.android.gms.signin.internal.zak;

/**
 * Stand-in for the sign-in callback binder of a Play services build that no registry serves under
 * this package: the sign-in service (not rebuilt here) hands its response to onSignInComplete.
 */
public abstract class SignInCallbackStub {
    public abstract void onSignInComplete(zak signInResponse);
}
