/*
 * Drives ProfileActivity under Robolectric against the API stub, and every test starts from a
 * fresh sign-up. open() wipes the local "Profile" preferences before building the screen, so its
 * fields can only come from the server, and it waits until the content view is visible.
 * enterWeight and text are the shared input and readout helpers. The tests cover four cases: a
 * save that must not overwrite a field changed by another client, the keep-or-discard dialog shown
 * on back, back after a rotation, and an imperial height converted to centimetres.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.prefs.LocalStorage;
import bus.EventBus;
import events.ProfileSavedEvent;
import it.edo.R;
import it.edo.Screens;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.WithApiStub;

/** Personal data (GET/PUT /profiles): only the edited field is sent, and leaving with edits asks first. */
public class ProfileActivityTest extends WithApiStub {

    /**
     * Set by onEvent once the reply to this test's own remote update arrives. It only changes
     * after the test has registered this object on the bus.
     */
    private boolean savedElsewhere;

    @Subscribe
    public void onEvent(ProfileSavedEvent event) {
        // The "test" tag singles out the update this test sent, so saves tagged by the screen
        // itself are ignored. The |= keeps the flag true once it has been seen.
        savedElsewhere |= "test".equals(event.tag);
    }

    /** Opens the screen with no local copy of the profile, so what it shows comes from the stand-in. */
    private ProfileActivity open() throws InterruptedException {
        // With the stored copy cleared, the reloaded screen in the first test can show 80.5 and 95
        // only if the server holds both values. commit() writes synchronously, so the clear is
        // finished before the activity reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("Profile", Context.MODE_PRIVATE).edit().clear().commit();
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        View content = screen.findViewById(R.id.scroll_view_content);
        // The test treats the content turning visible as the sign that the profile has loaded.
        // Reading the fields earlier would see the empty layout.
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);
        return screen;
    }

    private void enterWeight(ProfileActivity screen, int kg, int tenths) {
        screen.findViewById(R.id.linear_weight).performClick();
        // For example, 80 and 5 in the number dialog come back as "80.5" in the weight field.
        Screens.pick(screen, "dialog_number_picker", kg, tenths);
    }

    private String text(ProfileActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void saveSendsOnlyTheEditedFieldAndItComesBackOnReload() throws Exception {
        Account account = Screens.signUp();
        ProfileActivity screen = open();
        enterWeight(screen, 80, 5);
        // meanwhile another device changes the hip, which this screen still shows as unset
        EventBus.INSTANCE.register(this);
        HashMap<String, String> hip = new HashMap<>();
        hip.put("hip", "95");
        new EdoApiClient().updateProfile(account.getToken(), hip, "test");
        Screens.await("the other change", () -> savedElsewhere);

        // If the save sent the whole form, the hip this screen still shows as unset would replace
        // the 95 written remotely, and the hip assertion after the reload would fail.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Screens.awaitFinish(screen);

        ProfileActivity reloaded = open();
        assertEquals("80.5", text(reloaded, R.id.textview_weight));
        assertEquals("95", text(reloaded, R.id.textview_hip));
    }

    @Test
    public void leavingWithEditsAsksWhetherToSave() throws Exception {
        Account account = Screens.signUp();
        ProfileActivity screen = open();
        enterWeight(screen, 80, 5);
        screen.onBackPressed();
        Screens.press(Screens.dialog(screen, "unsaved_changes"), DialogInterface.BUTTON_NEGATIVE);
        Screens.awaitFinish(screen);
        // The negative button discards the edit, so the server keeps the account's weight from
        // before editing, 70.0.
        assertEquals(70.0, Screens.profile(account).getWeight(), 0);

        screen = open();
        enterWeight(screen, 81, 0);
        screen.onBackPressed();
        // The positive button saves the edit, so 81.0 reaches the server before the screen
        // finishes.
        Screens.press(Screens.dialog(screen, "unsaved_changes"), DialogInterface.BUTTON_POSITIVE);
        Screens.awaitFinish(screen);
        assertEquals(81.0, Screens.profile(account).getWeight(), 0);
    }

    @Test
    public void afterARotationBackReachesTheShownProfile() throws Exception {
        Screens.signUp();
        ProfileActivity rotated = Screens.rotate(Robolectric.buildActivity(ProfileActivity.class).setup(), "profile");
        rotated.onBackPressed();
        Screens.awaitFinish(rotated);
    }

    /** An imperial account's 5 ft 10 in reaches the stand-in as 178 cm. */
    @Test
    public void imperialHeightIsSavedInCentimetres() throws Exception {
        Account account = Screens.signUp();
        // Only the locally stored account is switched to imperial, and the screen reads that copy
        // when it opens.
        account.setUnitSystem("imperial");
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), account);
        ProfileActivity screen = open();
        screen.findViewById(R.id.linear_height).performClick();
        Screens.pick(screen, "dialog_feet_inches_picker", 5, 10);
        assertEquals("5 ft 10 in", text(screen, R.id.textview_height));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Screens.awaitFinish(screen);
        // 5 ft 10 in is 70 in × 2.54 = 177.8 cm, and the server holds 178, so the value is
        // rounded, not truncated to 177.
        assertEquals(178, Screens.profile(account).getHeight());
    }
}
