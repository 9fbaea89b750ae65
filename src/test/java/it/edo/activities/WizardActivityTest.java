/*
 * Walks WizardActivity through its steps against the API stub, then reads the profile stored on
 * the server. tap() idles the main looper after each click, so dialogs and fragment changes are in
 * place before the next action. next(n) also waits for the fragment tagged "wizard_" plus the step
 * number. The first test enters imperial values, checking their metric conversion and step 2's
 * 24-hour rule. The second skips profiling from step 1 and checks that the defaults, together with
 * step 0's newsletter choice, are saved.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.models.Profile;
import it.edo.WithApiStub;

/** The profile wizard (steps 0-6) and its "skip profiling", against the API stand-in. */
public class WizardActivityTest extends WithApiStub {

    /**
     * Each test sets this before any helper runs, and tap, next and home all dereference it.
     */
    private WizardActivity wizard;

    private void tap(int id) {
        wizard.findViewById(id).performClick();
        // Idling runs the work the click posted, such as showing a picker, before the test looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses "next" and waits for the step it leads to. */
    private void next(int step) throws InterruptedException {
        tap(R.id.button_next);
        Screens.await("step " + step, () -> wizard.getFragmentManager().findFragmentByTag("wizard_" + step) != null);
    }

    private void home() throws InterruptedException {
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(wizard).getComponent().getClassName());
    }

    /** Imperial entries (5 ft 10 in, 154 lb) reach the stand-in in cm and kg; step 2 refuses hours short of 24. */
    @Test
    public void stepsSaveTheProfileEnteredAndOpenHome() throws Exception {
        Account account = Screens.signUp();
        wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        tap(R.id.linear_unit_system);
        Screens.choose(wizard, "dialog_unit_system", 1);
        next(1);

        tap(R.id.linear_birth_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March, and the birth date is saved as
        // "1985-3-7".
        date.updateDate(1985, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.radio_sex_female);
        tap(R.id.linear_height);
        Screens.pick(wizard, "dialog_feet_inches_picker", 5, 10);
        tap(R.id.linear_weight);
        // 154 lb × 0.45359 = 69.85 kg, which is saved as 69.9.
        Screens.pick(wizard, "dialog_number_picker", 154);
        next(2);

        tap(R.id.textview_pal_athlete);
        // Sleep, office work and light activity add up to 20 hours. With no exercise hours yet,
        // the total falls short of 24 and the next tap is refused.
        int[][] hours = {{R.id.linear_sleep_hours, 8}, {R.id.linear_office_work_hours, 8}, {R.id.linear_light_activity_hours, 4}};
        for (int[] h : hours) {
            tap(h[0]);
            Screens.pick(wizard, "dialog_number_picker", h[1]);
        }
        tap(R.id.button_next);
        assertEquals(wizard.getString(R.string.total_hours_exact_value), Screens.answer(wizard, "dialog_error"));
        tap(R.id.linear_exercise_hours);
        // Four exercise hours bring the total to 8 + 8 + 4 + 4 = 24, so the next tap is accepted.
        Screens.pick(wizard, "dialog_number_picker", 4);
        tap(R.id.linear_exercise_type);
        // Choice 1 in the exercise list is saved as "running".
        Screens.choose(wizard, "dialog_single_choice", 1);
        next(3);

        tap(R.id.linear_vegetarian);
        next(4);
        tap(R.id.switch_privacy);
        tap(R.id.textview_gluten);
        next(5);
        next(6);
        tap(R.id.linear_palm_oil);
        tap(R.id.button_next);
        home();

        Profile saved = Screens.profile(account);
        assertEquals("f", saved.getSex());
        assertEquals("1985-3-7", saved.getBirthDate());
        // 5 ft 10 in is 70 × 2.54 = 177.8 cm, saved as 178.
        assertEquals(178, saved.getHeight());
        assertEquals(69.9, saved.getWeight(), 0);
        // The athlete level tapped on step 2 is stored as pal 4.
        assertEquals(4, saved.getPal());
        assertEquals(8, saved.getSleepHours());
        assertEquals(4, saved.getExerciseHours());
        assertEquals("running", saved.getExercise());
        assertEquals(1, saved.getVeg());
        assertTrue(saved.getGlutenIntolerant());
        assertTrue(saved.getPalmOilFree());
    }

    /** Skipping posts the defaults, not what step 1 holds, keeps step 0's newsletter choice and opens Home. */
    @Test
    public void skipProfilingPostsTheDefaults() throws Exception {
        Account account = Screens.signUp();
        wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        tap(R.id.linear_newsletter);
        next(1);
        tap(R.id.linear_height);
        // This 190 sits on step 1 when profiling is skipped, yet the saved height is 170, so the
        // skip ignores it.
        Screens.pick(wizard, "dialog_number_picker", 190);

        tap(R.id.linear_skip_profilation);
        home();
        assertTrue(wizard.isFinishing());
        Profile saved = Screens.profile(account);
        assertEquals(170, saved.getHeight());
        assertTrue(saved.getNewsletter());
    }
}
