/*
 * Starts SplashScreenActivity with a stored session token, or with none, and checks which screen
 * it hands over to. A known token leads to Home. An unknown token leads to login and removes the
 * stored account. No account leads to the tutorial, whose third "next" opens login. In the two
 * token cases the splash must also be finishing.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.WithApiStub;

/** The launcher (jobs 1, 2): the stored session decides the first screen (POST /login_token). */
public class SplashScreenActivityTest extends WithApiStub {

    /**
     * The account must be saved before setupActivity, because the activity is created inside that
     * call and reads the stored session then.
     */
    private static SplashScreenActivity startWithToken(String token) {
        Account account = new Account();
        account.setToken(token);
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), account);
        return Robolectric.setupActivity(SplashScreenActivity.class);
    }

    @Test
    public void profiledAccountOpensHome() throws Exception {
        SplashScreenActivity splash = startWithToken("demo-token");
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
        // isFinishing shows the splash removes itself after it hands over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unknownTokenEndsAtLoginWithTheAccountCleared() throws Exception {
        SplashScreenActivity splash = startWithToken("unknown-token");
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
        // The refused session is removed from local storage, not just left unused.
        assertNull(LocalStorage.getAccount(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAccountOpensTheTutorialWhoseLastPageLeadsToLogin() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        StartTutorialActivity tutorial = Screens.follow(splash, StartTutorialActivity.class);
        tutorial.findViewById(R.id.button_next).performClick();
        tutorial.findViewById(R.id.button_next).performClick();
        // After two taps nothing has started, so the tutorial is still on an earlier page. The
        // third tap, on the last page, opens login.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        tutorial.findViewById(R.id.button_next).performClick();
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextStarted(tutorial).getComponent().getClassName());
    }

    @Test
    public void aRotationKeepsOneSplash() {
        Screens.rotate(Robolectric.buildActivity(SplashScreenActivity.class).setup(), "splash");
    }
}
