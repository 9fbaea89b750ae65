/*
 * Fills in and submits SignupActivity's form against the API stub, reusing the same activity for
 * two attempts. The seed's existing address must produce the email_not_available error and start
 * nothing. A new address must open the wizard and leave the account stored both locally and on the
 * server under the same token. A separate test rotates the screen.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.WithApiStub;

/** Sign-up (job 6): POST /accounts, then the Wizard; a taken e-mail is refused (error 12000). */
public class SignupActivityTest extends WithApiStub {

    /**
     * Both password fields get the same value, so only the e-mail can make the request fail.
     */
    private static void signUp(SignupActivity signup, String email) {
        ((EditText) signup.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) signup.findViewById(R.id.edit_text_password)).setText("password-1");
        ((EditText) signup.findViewById(R.id.edit_text_password_confirm)).setText("password-1");
        signup.findViewById(R.id.button_signup).performClick();
    }

    @Test
    public void takenEmailIsRefusedNewOneCreatesTheAccountAndOpensTheWizard() throws Exception {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signUp(signup, "demo@example.org");
        // The error dialog only appears after the server replies, so the test waits for its
        // fragment tag.
        Screens.await("the error", () -> signup.getFragmentManager().findFragmentByTag("dialog_error") != null);
        assertEquals(signup.getString(R.string.email_not_available), Screens.answer(signup, "dialog_error"));
        // A null next activity shows that the refused sign-up did not move on.
        assertNull(shadowOf(signup).getNextStartedActivity());

        signUp(signup, "new@example.org");
        assertEquals(WizardActivity.class.getName(), Screens.nextStarted(signup).getComponent().getClassName());
        assertEquals("new@example.org", LocalStorage.getAccount(signup).getEmail());
        // The server record is looked up through the token saved locally, so this check ties the
        // local copy to the server copy.
        assertEquals("new@example.org", Screens.stored(((Map<?, ?>) Screens.stored("tokens"))
                .get(LocalStorage.getAccount(signup).getToken()), "email"));
    }

    @Test
    public void aRotationKeepsOneSignupForm() {
        Screens.rotate(Robolectric.buildActivity(SignupActivity.class).setup(), "signup");
    }
}
