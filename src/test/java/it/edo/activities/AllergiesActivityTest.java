package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.textview_gluten).performClick();
        assertEquals(screen.getString(R.string.policy_acceptance_warning), Screens.answer(screen, "dialog_error"));
        screen.findViewById(R.id.switch_privacy).performClick();
        screen.findViewById(R.id.textview_gluten).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Screens.awaitFinish(screen);

        Profile saved = Screens.profile(account);
        assertTrue(saved.getGlutenIntolerant());
        assertEquals(false, saved.getLactoseIntolerant());
    }

    @Test
    public void aRotationKeepsOneAllergiesForm() throws Exception {
        Screens.signUp();
        Screens.rotate(Robolectric.buildActivity(AllergiesActivity.class).setup(), "allergies");
    }
}
