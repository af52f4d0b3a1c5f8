package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import app.res.IdRes;

/** Sign-in from the settings page: the login, password, reset password and account set-up screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class LoginScreensTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }


    /** Opens the login screen from the settings page and continues with the given email. */
    private static LoginActivity continueWith(String email) throws Exception {
        MainActivity main = AppStart.openMain();
        main.settingsTab.performClick();
        AppStart.idle();
        main.findViewById(IdRes.btnAccountLogin).performClick();
        LoginActivity login = AppStart.next(main, LoginActivity.class);
        ((EditText) login.findViewById(IdRes.edtEmail)).setText(email);
        login.findViewById(IdRes.lytButton).performClick();
        return login;
    }

    @Test
    public void storedAccountSignsInWithItsPassword() throws Exception {
        LoginPasswordActivity password = AppStart.next(continueWith("listener@example.com"), LoginPasswordActivity.class);
        ListenMainApplication app = ListenMainApplication.getInstance();

        ((EditText) password.findViewById(IdRes.edtPassword)).setText("wrong1");
        password.findViewById(IdRes.lytButton).performClick();
        AppStart.waitFor(() -> AppStart.shows(password, "incorrect"));
        assertTrue(AppStart.shows(password, "incorrect"));
        assertFalse(app.isUserLoggedIn());

        ((EditText) password.findViewById(IdRes.edtPassword)).setText("radio123");
        password.findViewById(IdRes.lytButton).performClick();
        AppStart.waitFor(app::isUserLoggedIn);
        assertEquals("1001", app.settings.getString("userIdv9"));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        LoginPasswordActivity password = AppStart.next(continueWith("listener@example.com"), LoginPasswordActivity.class);
        password.findViewById(IdRes.btnForgotPassword).performClick();
        ResetPasswordActivity reset = AppStart.next(password, ResetPasswordActivity.class);

        ((EditText) reset.findViewById(IdRes.edtEmail)).setText("listener@example.com");
        reset.findViewById(IdRes.lytButton).performClick();
        SuccessActivity success = AppStart.next(reset, SuccessActivity.class);
        assertTrue(ShadowToast.showedToast("Password reset. Check your email for a new password."));
        assertFalse(success.isFinishing());
    }

    @Test
    public void newEmailSetsUpAnAccount() throws Exception {
        AccountSetupActivity setup = AppStart.next(continueWith("new.listener@example.com"), AccountSetupActivity.class);
        ((EditText) setup.findViewById(IdRes.edtName)).setText("Sam Shore");
        ((EditText) setup.findViewById(IdRes.edtAge)).setText("30");
        ((EditText) setup.findViewById(IdRes.edtPassword)).setText("Coastal-Tides-2026");
        ((Spinner) setup.findViewById(IdRes.spiGender)).setSelection(1);
        ((CheckBox) setup.findViewById(IdRes.chkAgree)).setChecked(true);
        setup.findViewById(IdRes.lytButton).performClick();

        ListenMainApplication app = ListenMainApplication.getInstance();
        AppStart.waitFor(app::isUserLoggedIn);
        assertTrue(app.isUserLoggedIn());
    }
}
