/*
 * Walks the sign-in screens reached from the settings page, under Robolectric against the local
 * API server. Each test starts at the main screen, enters an email on the login screen and uses
 * next to pick up the activity that screen starts. Existing addresses lead to the password or
 * reset screens, and new ones lead to account set-up. Success is judged by the toasts and texts
 * shown and by the application's signed-in flag, token and stored user id. hiddenPageLoads plays
 * the part of the page load that ends each successful sign-in.
 */
package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.bratebex.listen.controller.ListenMainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.res.IdRes;
import app.res.StringResources;

/** Sign-in from the settings page: the login, password, reset password and account set-up screens, through to the local API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class LoginScreensTest {

    @After
    public void closeScreens() {
        // Closes every screen the test opened, so the next test starts again from the main screen.
        AppStart.closeAll();
    }

    /** Opens the login screen from the settings page and continues with the given email. */
    private static LoginActivity continueWith(String email) throws Exception {
        // Runs idle after the settings tap so that page is laid out before its login button is
        // tapped.
        MainActivity main = openMain();
        main.settingsTab.performClick();
        idle();
        main.findViewById(IdRes.btnAccountLogin).performClick();
        // next fails the test unless main started a LoginActivity, and returns that started
        // screen.
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(shows(login, "Sign in or create a The Wave account"));
        ((EditText) login.findViewById(IdRes.edtEmail)).setText(email);
        // Returns right after the tap; callers decide which screen to expect, since the email
        // decides it.
        login.findViewById(IdRes.lytButton).performClick();
        return login;
    }

    /** Waits for the hidden sign-in page to be asked for with the new token, and tells the screen that it loaded (Robolectric's WebView loads nothing). */
    private static void hiddenPageLoads(Activity screen) throws Exception {
        WebView view = screen.findViewById(IdRes.webHidden);
        ShadowWebView web = shadowOf(view);
        // Polls until the WebView has been told to load something, because the request follows the
        // sign-in call.
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/web/account"));
        // A missing Authorization header makes get return null and this line throw, which fails
        // the test.
        assertTrue(web.getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
        // Calls the client's onPageFinished directly, so the screen reacts as it would when a real
        // page finished loading.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        idle();
    }

    @Test
    public void storedAccountSignsInWithItsPassword() throws Exception {
        // An empty email shows the empty-email warning toast and leaves the login screen open, so
        // the same screen is reused below.
        LoginActivity login = continueWith("");
        ListenMainApplication app = ListenMainApplication.getInstance();
        assertEquals(app.getString(StringResources.login_enter_email_empty_warning), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(IdRes.edtEmail)).setText("listener@example.com");
        login.findViewById(IdRes.lytButton).performClick();
        LoginPasswordActivity password = next(login, LoginPasswordActivity.class);
        assertTrue(shows(password, "Enter your The Wave password"));

        ((EditText) password.findViewById(IdRes.edtPassword)).setText("wrong1");
        password.findViewById(IdRes.lytButton).performClick();
        waitFor(() -> shows(password, "incorrect"));
        assertTrue(shows(password, "Your email or password is incorrect"));
        assertFalse(app.isUserLoggedIn());
        assertNull(app.getAuthorizationToken());

        ((EditText) password.findViewById(IdRes.edtPassword)).setText("radio123");
        password.findViewById(IdRes.lytButton).performClick();
        hiddenPageLoads(password);
        // After the hidden page finishes, the user id is stored in settings as the string "1001".
        assertEquals("1001", app.settings.getString("userIdv9"));
        assertTrue(app.isUserLoggedIn());
        assertNotNull(app.getAuthorizationToken());
        next(password, MainActivity.class);
        // Success starts the main screen and finishes the password screen.
        assertTrue(password.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // An address the server knows leads from the login screen to the password screen.
        LoginPasswordActivity password = next(continueWith("listener@example.com"), LoginPasswordActivity.class);
        password.findViewById(IdRes.btnForgotPassword).performClick();
        ResetPasswordActivity reset = next(password, ResetPasswordActivity.class);
        // The reset screen is prefilled with the email typed on the login screen.
        assertEquals("listener@example.com", ((EditText) reset.findViewById(IdRes.edtEmail)).getText().toString());

        reset.findViewById(IdRes.lytButton).performClick();
        SuccessActivity success = next(reset, SuccessActivity.class);
        assertTrue(ShadowToast.showedToast("Password reset. Check your email for a new password."));
        assertTrue(shows(success, "We have sent you a new password"));
        success.findViewById(IdRes.btnStartListening).performClick();
        assertTrue(success.isFinishing()); // the main screen already open comes forward: Back there doesn't lead back here
        next(success, MainActivity.class);
    }

    @Test
    public void newEmailSetsUpAnAccount() throws Exception {
        // An address the server does not know leads to account set-up instead of the password
        // screen.
        AccountSetupActivity setup = next(continueWith("new.listener@example.com"), AccountSetupActivity.class);
        assertTrue(shows(setup, "Create your The Wave account"));
        ((EditText) setup.findViewById(IdRes.edtName)).setText("Sam Shore");
        ((EditText) setup.findViewById(IdRes.edtAge)).setText("12");
        ((EditText) setup.findViewById(IdRes.edtPassword)).setText("Coastal-Tides-2026");
        ((Spinner) setup.findViewById(IdRes.spiGender)).setSelection(1);
        ((CheckBox) setup.findViewById(IdRes.chkAgree)).setChecked(true);
        // Age 12 is rejected with the age warning toast; the same form sent again with age 30 goes
        // through.
        setup.findViewById(IdRes.lytButton).performClick();
        assertEquals(setup.getString(StringResources.account_setup_age_warning2), ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(IdRes.edtAge)).setText("30");
        setup.findViewById(IdRes.lytButton).performClick();

        hiddenPageLoads(setup);
        assertTrue(ListenMainApplication.getInstance().isUserLoggedIn());
        next(setup, MainActivity.class);
    }

    /** Nothing in the app opens the separate terms step: the test opens it with the details the set-up screen collects. */
    @Test
    public void termsStepRegistersTheAccount() throws Exception {
        MainActivity main = openMain();
        // The extras carry the email, name, password, gender and age under the keys the terms step
        // reads.
        main.startActivity(new Intent(main, AccountSetupTermsActivity.class).putExtra("email", "terms.listener@example.com")
                .putExtra("name", "Terry Shore").putExtra("password", "Harbour-Lights-9").putExtra("gender", "Man").putExtra("age", "40"));
        AccountSetupTermsActivity terms = next(main, AccountSetupTermsActivity.class);
        // Creating the account signs in through the same hidden page as the other sign-ins.
        terms.findViewById(IdRes.btnCreateAccount).performClick();

        hiddenPageLoads(terms);
        assertTrue(ListenMainApplication.getInstance().isUserLoggedIn());
        // The terms step ends on the success screen with its account-ready text.
        assertTrue(shows(next(terms, SuccessActivity.class), "Your account is ready"));
    }
}
