package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.models.Profile;
import it.edo.WithApiStub;

/** The athlete's daily hours (GET/PUT /profiles), opened from the profile's athlete level: saved only when they sum to 24 and a sport goes with exercise. */
public class AthleteActivityTest extends WithApiStub {

    private AthleteActivity screen;

    private void enterHours(int row, int hours) {
        screen.findViewById(row).performClick();
        Screens.pick(screen, "dialog_number_picker", hours);
    }

    /** What the screen answers to "save". */
    private String save() {
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return Screens.answer(screen, "dialog_error");
    }

    @Test
    public void hoursMustSumTo24AndExerciseNeedsASport() throws Exception {
        Account account = Screens.signUp();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Screens.await("the profile", () -> profile.findViewById(R.id.scroll_view_content).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.textview_pal_athlete).performClick();
        screen = Screens.follow(profile, AthleteActivity.class);
        View content = screen.findViewById(R.id.scroll_view_container);
        Screens.await("the profile", () -> content.getVisibility() == View.VISIBLE);

        enterHours(R.id.linear_sleep_hours, 8);
        enterHours(R.id.linear_office_work_hours, 12);
        assertEquals(screen.getString(R.string.total_hours_exact_value), save());
        enterHours(R.id.linear_exercise_hours, 4);
        assertEquals(screen.getString(R.string.select_main_exercise), save());
        screen.findViewById(R.id.linear_exercise_type).performClick();
        Screens.choose(screen, "dialog_single_choice", 3);

        shadowOf(screen).clickMenuItem(R.id.action_save);
        Screens.awaitFinish(screen);
        Profile saved = Screens.profile(account);
        assertEquals(8, saved.getSleepHours());
        assertEquals(12, saved.getOfficeWorkHours());
        assertEquals(4, saved.getExerciseHours());
        assertEquals("cycling", saved.getExercise());
    }

    @Test
    public void afterARotationBackReachesTheShownHours() throws Exception {
        Screens.signUp();
        AthleteActivity rotated = Screens.rotate(Robolectric.buildActivity(AthleteActivity.class).setup(), "athlete");
        rotated.onBackPressed();
        Screens.awaitFinish(rotated);
    }
}
