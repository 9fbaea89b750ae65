/*
 * Drives the log-in screen and the Settings actions that leave or restart a session. These cover
 * email log-in, the social log-in dialog and the password reset, and also log-out and restore
 * purchases. Outcomes are read from the next started intent and from the locally stored account.
 * They are also read from values fetched with Screens.stored under outbox and tokens.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.WithApiStub;

/**
 * Log-in (jobs 3, 4, 5), and log-out from Settings (job 35), which ends here. Restore purchases
 * (job 36) restarts from the splash.
 */
public class LoginSignupActivityTest extends WithApiStub {

    /**
     * Fills both fields and taps log-in; callers read the result from the error dialog or the next
     * started intent.
     */
    private static void logIn(LoginSignupActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void wrongPasswordShowsTheServersErrorRightOneOpensHome() throws Exception {
        LoginSignupActivity login = Robolectric.setupActivity(LoginSignupActivity.class);
        logIn(login, "demo@example.org", "wrong-pass");
        // The error dialog appears only after the server answers, so it is awaited before its text
        // is read.
        Screens.await("the error", () -> login.getFragmentManager().findFragmentByTag("dialog_error") != null);
        assertEquals("wrong email or password", Screens.answer(login, "dialog_error"));
        // On a wrong password nothing is started and the screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        logIn(login, "demo@example.org", "demo-pass-1");
        // The right password starts Home and finishes the log-in screen.
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
        assertNotEquals("demo-token", LocalStorage.getAccount(login).getToken());
        assertTrue(login.isFinishing());
    }

    /** The Facebook stand-in answers Continue with a token made on the device; a new user goes to the Wizard. */
    @Test
    public void facebookLogInSignsANewUserInAndOpensTheWizard() throws Exception {
        LoginSignupActivity login = Robolectric.setupActivity(LoginSignupActivity.class);
        login.findViewById(R.id.button_facebook_login).performClick();
        // The latest alert dialog is the one the social button opened, and its positive button
        // accepts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WizardActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
        // The stored account is flagged as a social account.
        assertTrue(LocalStorage.getAccount(login).getSocialAccount());
    }

    @Test
    public void forgotPasswordSendsTheResetAndSignupOpens() throws Exception {
        LoginSignupActivity login = Robolectric.setupActivity(LoginSignupActivity.class);
        ((EditText) login.findViewById(R.id.edit_text_email)).setText("demo@example.org");
        login.findViewById(R.id.textview_forgot_password).performClick();
        // The reset dialog's positive button sends the request for the email typed above, and the
        // toast appears once the answer arrives.
        Screens.press(Screens.dialog(login, "dialog_password_reset"), DialogInterface.BUTTON_POSITIVE);
        Screens.await("the reset", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.password_reset_sent), ShadowToast.getTextOfLatestToast());
        // The reset must leave an entry under outbox that mentions the typed email.
        assertTrue(Screens.stored("outbox").toString().contains("demo@example.org"));

        login.findViewById(R.id.button_signup).performClick();
        assertEquals(SignupActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() throws Exception {
        Account account = Screens.signUp();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        Screens.await("the account", () -> settings.findViewById(R.id.scroll_view_content).getVisibility() == View.VISIBLE);
        // Restore purchases starts the splash screen, and the same Settings screen is then used
        // for log-out.
        settings.findViewById(R.id.linear_restore_purchases).performClick();
        assertEquals(SplashScreenActivity.class.getName(), Screens.nextStarted(settings).getComponent().getClassName());

        settings.findViewById(R.id.linear_logout).performClick();
        // Log-out starts the log-in screen, clears the stored account, drops the token and
        // finishes Settings.
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextStarted(settings).getComponent().getClassName());
        assertNull(LocalStorage.getAccount(settings));
        // tokens is read as a map keyed by token, and the signed-up account's key must be gone.
        assertFalse(((Map<?, ?>) Screens.stored("tokens")).containsKey(account.getToken()));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aRotationKeepsOneLogInForm() {
        // No sign-up is done, since the log-in form opens without an account.
        Screens.rotate(Robolectric.buildActivity(LoginSignupActivity.class).setup(), "login");
    }
}
