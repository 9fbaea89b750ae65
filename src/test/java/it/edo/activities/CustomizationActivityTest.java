/*
 * Checks how palm-oil edits on the customization screen reach the server for a non-premium
 * account. The edit is stored only through the save item, and back after a rotation still closes
 * the screen. openAndTogglePalmOil builds a fresh screen, waits for its content and flips the
 * palm-oil row, so each caller starts from the server's current value.
 */
package it.edo.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.WithApiStub;

/** Additive exclusions and palm oil (GET/PUT /profiles); only premium accounts are asked about unsaved edits. */
public class CustomizationActivityTest extends WithApiStub {

    private CustomizationActivity openAndTogglePalmOil() throws InterruptedException {
        CustomizationActivity screen = Robolectric.buildActivity(CustomizationActivity.class).setup().get();
        View content = screen.findViewById(R.id.scroll_view_container);
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.linear_palm_oil).performClick();
        return screen;
    }

    @Test
    public void savedWithTheButtonButLeftUnaskedWhenNotPremium() throws Exception {
        Account account = Screens.signUp();
        CustomizationActivity screen = openAndTogglePalmOil();
        // For a non-premium account, back finishes at once without showing the unsaved_changes
        // dialog.
        screen.onBackPressed();
        Screens.awaitFinish(screen);
        assertNull(screen.getFragmentManager().findFragmentByTag("unsaved_changes"));
        // Reading the profile back shows the toggle was dropped on the way out, not saved.
        assertFalse(Screens.profile(account).getPalmOilFree());

        // A fresh screen toggles from the same unsaved starting value. This time the save item
        // stores it, so the server reports palm-oil free.
        screen = openAndTogglePalmOil();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Screens.awaitFinish(screen);
        assertTrue(Screens.profile(account).getPalmOilFree());
    }

    @Test
    public void afterARotationBackReachesTheShownCustomization() throws Exception {
        Screens.signUp();
        CustomizationActivity rotated = Screens.rotate(Robolectric.buildActivity(CustomizationActivity.class).setup(), "customization");
        rotated.onBackPressed();
        Screens.awaitFinish(rotated);
    }
}
