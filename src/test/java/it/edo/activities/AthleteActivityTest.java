/*
 * Drives the athlete hours screen under Robolectric. Each test first signs up through
 * Screens.signUp, so the screen has an account and a server profile to load. Rows are touched only
 * after the scroll container turns visible. Hours are entered by tapping a row and picking a value
 * in the number-picker dialog. Refused saves are read back as the error dialog's text, and an
 * accepted save is checked by fetching the profile again for the same account.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.edo.R;
import it.edo.Screens;
import app.prefs.LocalStorage;
import it.edo.models.Account;
import it.edo.models.Profile;
import it.edo.WithApiStub;

/** The athlete's daily hours (GET/PUT /profiles), opened from the profile's athlete level: saved only when they sum to 24 and a sport goes with exercise. */
public class AthleteActivityTest extends WithApiStub {

    /**
     * Set by each test before enterHours or save runs. Both helpers act on whatever this holds, so
     * it must be the live AthleteActivity and not the ProfileActivity it was opened from.
     */
    private AthleteActivity screen;

    /**
     * The row id decides which field gets the value: R.id.linear_sleep_hours with 8 is read back
     * later as 8 sleep hours. Tapping the row opens the dialog tagged dialog_number_picker, and
     * Screens.pick chooses the value in it.
     */
    private void enterHours(int row, int hours) {
        screen.findViewById(row).performClick();
        Screens.pick(screen, "dialog_number_picker", hours);
    }

    /** What the screen answers to "save". */
    private String save() {
        // The save item is clicked through the activity's shadow. Screens.answer then gives the
        // text of the dialog tagged dialog_error, which callers compare with the refusal messages.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return Screens.answer(screen, "dialog_error");
    }

    @Test
    public void hoursMustSumTo24AndExerciseNeedsASport() throws Exception {
        // Reaches the hours screen as a user does: from the profile, by tapping the athlete level.
        // Screens.follow then yields the activity actually started.
        Account account = Screens.signUp();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Screens.await("the profile", () -> profile.findViewById(R.id.scroll_view_content).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.textview_pal_athlete).performClick();
        screen = Screens.follow(profile, AthleteActivity.class);
        // The hours screen loads the profile itself, so its own container is awaited before any
        // row is tapped.
        View content = screen.findViewById(R.id.scroll_view_container);
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);

        // 8 + 12 = 20 hours, short of 24, so the first save is refused with the exact-total
        // message.
        enterHours(R.id.linear_sleep_hours, 8);
        enterHours(R.id.linear_office_work_hours, 12);
        assertEquals(screen.getString(R.string.total_hours_exact_value), save());
        // 4 exercise hours make 8 + 12 + 4 = 24, so the total now passes and the next refusal is
        // the missing sport.
        enterHours(R.id.linear_exercise_hours, 4);
        assertEquals(screen.getString(R.string.select_main_exercise), save());
        screen.findViewById(R.id.linear_exercise_type).performClick();
        // The first entry of the single-choice dialog is the sport the server later reports as
        // walking.
        Screens.choose(screen, "dialog_single_choice", 0);

        // This save bypasses save(): with a valid form no error dialog is expected, so the test
        // waits for the screen to finish instead.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Screens.awaitFinish(screen);
        // The profile is read back from the server for the same account, so the asserts check what
        // was stored, not what the screen shows.
        Profile saved = Screens.profile(account);
        assertEquals(8, saved.getSleepHours());
        assertEquals(12, saved.getOfficeWorkHours());
        assertEquals(4, saved.getExerciseHours());
        assertEquals("walking", saved.getExercise());
    }

    /** Saving from the unsaved-changes dialog on leaving is refused as the save action refuses it. */
    @Test
    public void savingOnLeavingChecksTheHoursToo() throws Exception {
        Screens.signUp();
        screen = Robolectric.buildActivity(AthleteActivity.class).setup().get();
        View content = screen.findViewById(R.id.scroll_view_container);
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);
        // Only 8 of 24 hours are filled, so the form is both changed and invalid.
        enterHours(R.id.linear_sleep_hours, 8);

        screen.onBackPressed();
        Screens.press(Screens.dialog(screen, "unsaved_changes"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.total_hours_exact_value), Screens.answer(screen, "dialog_error"));
        // The refused save must not also close the screen.
        assertFalse(screen.isFinishing());
    }

    /** Offline, no stored profile gives the retry overlay; a stored one without a sport still asks for one. */
    @Test
    public void offlineWithAndWithoutAStoredProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server profile is fetched while still online, so it can be cached locally below with
        // one field changed.
        Profile profile = Screens.profile(Screens.signUp());
        // A null active network makes ConnectivityManager report no connection to every screen
        // built after this.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(AthleteActivity.class).setup().get();
        // With no profile cached yet, the tap-to-refresh overlay must be in the layout.
        assertNotNull(screen.findViewById(R.id.relative_tap_to_refresh));

        // Clearing the sport before caching makes the stored profile one that still needs a sport.
        profile.setExercise(null);
        LocalStorage.saveProfile(app, profile);
        screen = Robolectric.buildActivity(AthleteActivity.class).setup().get();
        // Offline with a cached profile, the screen opens from the cache but reports that a
        // connection is needed.
        assertEquals(screen.getString(R.string.connection_needed), Screens.answer(screen, "dialog_error"));
        enterHours(R.id.linear_sleep_hours, 8);
        enterHours(R.id.linear_office_work_hours, 12);
        enterHours(R.id.linear_exercise_hours, 4);
        // The hours sum to 24, so the only refusal left is the missing sport, judged from the
        // cached data.
        assertEquals(screen.getString(R.string.select_main_exercise), save());
    }

    @Test
    public void afterARotationBackReachesTheShownHours() throws Exception {
        Screens.signUp();
        // Nothing is edited, so back on the rebuilt screen is expected to finish it rather than
        // ask about unsaved changes.
        AthleteActivity rotated = Screens.rotate(Robolectric.buildActivity(AthleteActivity.class).setup(), "athlete");
        rotated.onBackPressed();
        Screens.awaitFinish(rotated);
    }
}
