/*
 * Tests the allergies screen against the API stub. Tapping a toggle before the privacy switch only
 * shows a warning dialog; after consent, a gluten tap and a save reach the server's profile. A
 * stored copy of the profile is overwritten by the server's profile when the screen loads. Offline
 * with no stored profile, the retry overlay is shown, and a rotation keeps one allergies fragment.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.models.Profile;
import it.edo.WithApiStub;

/** Allergies and intolerances (GET/PUT /profiles) can be set only once the privacy consent is given. */
public class AllergiesActivityTest extends WithApiStub {

    @Test
    public void allergiesWaitForThePrivacyConsent() throws Exception {
        Account account = Screens.signUp();
        AllergiesActivity screen = Robolectric.buildActivity(AllergiesActivity.class).setup().get();
        View content = screen.findViewById(R.id.scroll_view_container);
        // The content view turns visible once the profile has loaded, so the test waits for that
        // before tapping.
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.textview_gluten).performClick();
        // answer returns the dialog's message and closes it with the positive button.
        assertEquals(screen.getString(R.string.policy_acceptance_warning), Screens.answer(screen, "dialog_error"));
        screen.findViewById(R.id.switch_privacy).performClick();
        screen.findViewById(R.id.textview_gluten).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // awaitFinish advances the main looper's clock in 200 ms steps until the screen is
        // finishing, so the save has gone out.
        Screens.awaitFinish(screen);

        // The profile is read back from the server through the app's client, not from local
        // storage.
        Profile saved = Screens.profile(account);
        assertTrue(saved.getGlutenIntolerant());
        assertEquals(false, saved.getLactoseIntolerant());
    }

    /** The server's profile redraws a toggle that the stored copy had on as off. */
    @Test
    public void theLoadedProfileRedrawsTheToggles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Profile stored = Screens.profile(Screens.signUp());
        // Only the local copy has gluten set; the server still has it off, so the wait succeeds
        // once the loaded server profile replaces the stored one.
        stored.setGlutenIntolerant(true);
        LocalStorage.saveProfile(app, stored);
        AllergiesActivity screen = Robolectric.buildActivity(AllergiesActivity.class).setup().get();
        Screens.await("the server's profile", () -> !LocalStorage.getProfile(app).getGlutenIntolerant());

        assertEquals(screen.getColor(R.color.gray_b), ((TextView) screen.findViewById(R.id.textview_gluten)).getCurrentTextColor());
    }

    /** Offline with no stored profile, the retry overlay shows. */
    @Test
    public void offlineWithoutAStoredProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Screens.signUp();
        // A null active network makes the connectivity manager report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AllergiesActivity screen = Robolectric.buildActivity(AllergiesActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.relative_tap_to_refresh));
    }

    @Test
    public void aRotationKeepsOneAllergiesForm() throws Exception {
        Screens.signUp();
        Screens.rotate(Robolectric.buildActivity(AllergiesActivity.class).setup(), "allergies");
    }
}
