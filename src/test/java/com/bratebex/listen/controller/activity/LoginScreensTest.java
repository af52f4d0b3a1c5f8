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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.res.IdRes;

/** Login, password reset and account set-up, from the main screen through to the local API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class LoginScreensTest {

    /** Opens the login screen as the main screen does for a signed-out user and enters an email. */
    private static LoginActivity login(MainActivity main, String email) throws Exception {
        main.startActivity(new Intent(main, LoginActivity.class).putExtra("fromSettings", true));
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(shows(login, "Sign in to make the most of The Wave"));
        // The default station has regions and none is chosen yet, so the region picker opens over the login screen.
        assertEquals(RegionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ((EditText) login.findViewById(IdRes.edtEmail)).setText(email);
        login.findViewById(IdRes.lytButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Waits for the hidden sign-in page to be asked for, and tells the screen that it loaded (Robolectric's WebView loads nothing). */
    private static void hiddenPageLoads(Activity screen) throws Exception {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(IdRes.webHidden));
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/web/account"));
        assertTrue(web.getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
        web.getWebViewClient().onPageFinished((WebView) screen.findViewById(IdRes.webHidden), web.getLastLoadedUrl());
        idle();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheRightOneSignsIn() throws Exception {
        MainActivity main = openMain();
        LoginPasswordActivity password = next(login(main, "listener@example.com"), LoginPasswordActivity.class);
        assertTrue(shows(password, "Enter your The Wave password"));

        password.passwordEdit.setText("wrong1");
        password.findViewById(IdRes.lytButton).performClick();
        waitFor(() -> shows(password, "incorrect"));
        assertTrue(shows(password, "Your email or password is incorrect"));
        assertFalse(ListenMainApplication.getInstance().isUserLoggedIn());

        password.passwordEdit.setText("radio123");
        password.findViewById(IdRes.lytButton).performClick();
        hiddenPageLoads(password);
        assertEquals("1001", ListenMainApplication.getInstance().settings.getString("userIdv9"));
        assertTrue(ListenMainApplication.getInstance().isUserLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertTrue(password.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        MainActivity main = openMain();
        LoginPasswordActivity password = next(login(main, "listener@example.com"), LoginPasswordActivity.class);
        password.findViewById(IdRes.btnForgotPassword).performClick();
        ResetPasswordActivity reset = next(password, ResetPasswordActivity.class);
        assertEquals("listener@example.com", ((EditText) reset.findViewById(IdRes.edtEmail)).getText().toString());

        reset.findViewById(IdRes.lytButton).performClick();
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        SuccessActivity success = next(reset, SuccessActivity.class);
        assertTrue(shows(success, "We have sent you a new password"));
        success.findViewById(IdRes.btnStartListening).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownEmailSetsUpANewAccount() throws Exception {
        MainActivity main = openMain();
        AccountSetupActivity setup = next(login(main, "new.listener@example.com"), AccountSetupActivity.class);
        assertTrue(shows(setup, "Create your The Wave account"));
        ((EditText) setup.findViewById(IdRes.edtName)).setText("New Listener");
        ((EditText) setup.findViewById(IdRes.edtAge)).setText("30");
        ((EditText) setup.findViewById(IdRes.edtPassword)).setText("Seaside42!");
        ((Spinner) setup.findViewById(IdRes.spiGender)).setSelection(1);
        ((CheckBox) setup.findViewById(IdRes.chkAgree)).setChecked(true);

        setup.findViewById(IdRes.lytButton).performClick();
        hiddenPageLoads(setup);
        assertTrue(ListenMainApplication.getInstance().isUserLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
