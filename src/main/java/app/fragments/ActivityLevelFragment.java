/*
 * Runs the activity-level step of a wizard hosted by WizardActivity. The user picks one of four
 * activity levels and, for the fourth, enters hours per day in seven categories plus a main
 * exercise type. onCreate registers with EventBus and onCreateView inflates the layout.
 * onActivityCreated then loads the activity and its Profile and, if an account is stored, wires
 * every control in setupViews. Picker dialogs report back through onDialogResult, which writes
 * into the profile and refreshes the daily total. A WizardStepEvent for step 2 checks the profile
 * and either saves it and moves on or shows a warning dialog.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import bus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.constants.SportConstants;
import app.dialogs.ConfirmDialog;
import app.dialogs.NumberPickerDialog;
import app.dialogs.SportPickerDialog;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.activities.WizardActivity;
import it.edo.models.Account;
import it.edo.models.Profile;

import java.util.Arrays;

/**
 * Implements DialogResultListener so the number and sport pickers, and the warning dialog, can
 * deliver results here; each one is given this fragment as its target fragment.
 */
public class ActivityLevelFragment
        extends Fragment
        implements DialogResultListener {

    /**
     * Used only as the source label of the SessionExpiredEvent posted when no account is stored.
     */
    private static final String TAG = ActivityLevelFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated by casting the host activity, so the fragment can only be hosted by
     * WizardActivity; every drawable and colour lookup below goes through it.
     */
    private WizardActivity activity;
    /**
     * Kept from onCreateView so later methods can look up child views by id long after inflation.
     */
    private ViewGroup      rootView;
    /**
     * Localized sport labels for display; positions must line up with SportConstants.sports,
     * because one index is used in both arrays.
     */
    private String[]       sports;
    /**
     * 0 means no level chosen; 1 to 4 are the lazy, normal, active and athlete views in that
     * order; setupViews seeds it from the profile.
     */
    private int            palType       = 0;
    /**
     * Position of the chosen sport, valid in both sports and SportConstants.sports.
     */
    private int            exerciseIndex = 0;
    /**
     * The sport value as stored on the profile, taken from SportConstants.sports rather than the
     * localized label.
     */
    private String         exercise      = "";

    /**
     * Obtained from the activity in onActivityCreated; the click handlers and dialog results write
     * into it, and it is saved on a successful step check.
     */
    private Profile  profile;
    /**
     * Shows the summed hours; onDialogResult turns it red whenever the sum is not exactly 24.
     */
    private TextView totalHoursView;

    /**
     * Adds the seven hour categories of the profile, for example 8 sleep + 8 office + 2 light + 6
     * rest = 24; both the total label and the step check compare this sum with 24.
     */
    private int getTotalHours() {
        return profile.getSleepHours()
               + profile.getLightActivityHours()
               + profile.getRestHours()
               + profile.getOfficeWorkHours()
               + profile.getHardWorkHours()
               + profile.getHeavyWorkHours()
               + profile.getExerciseHours();
    }

    /**
     * Called once from onActivityCreated, after activity and profile are set, because the
     * listeners and the initial state read both fields.
     */
    private void setupViews() {
        final TextView normalView   = (TextView) rootView.findViewById(R.id.textview_pal_normal);
        final TextView lazyView     = (TextView) rootView.findViewById(R.id.textview_pal_lazy);
        final TextView activeView   = (TextView) rootView.findViewById(R.id.textview_pal_active);
        final TextView athleteView  = (TextView) rootView.findViewById(R.id.textview_pal_athlete);

        // Selecting a level restyles all four views so only the chosen one shows its black icon
        // and gray_4 text, while the others switch to their gray icon and gray_b text.
        lazyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the level that is already selected does nothing, which avoids resetting
                // the profile fields again.
                if (palType != 1) {
                    palType = 1;

                    lazyView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_lazy_black),
                            null, null);
                    lazyView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                    normalView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_normal_gray),
                            null, null);
                    normalView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    activeView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_active_gray),
                            null, null);
                    activeView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    athleteView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_athlete_gray),
                            null, null);
                    athleteView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    // The first three levels store 0 as the profile id and hide the detailed hour
                    // cards, so their hour values stay on the profile but can't be edited.
                    profile.setPal(palType);
                    profile.setIdProfile(0);

                    setCardsVisible(false);
                }
            }
        });

        // Same restyling and profile update as the lazy view, with the normal view highlighted and
        // value 2.
        normalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (palType != 2) {
                    palType = 2;

                    normalView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_normal_black),
                            null, null);
                    normalView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                    lazyView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_lazy_gray),
                            null, null);
                    lazyView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    activeView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_active_gray),
                            null, null);
                    activeView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    athleteView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_athlete_gray),
                            null, null);
                    athleteView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    profile.setPal(palType);
                    profile.setIdProfile(0);

                    setCardsVisible(false);
                }
            }
        });

        // Same as the other lower levels, with the active view highlighted and value 3.
        activeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (palType != 3) {
                    palType = 3;

                    activeView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_active_black),
                            null, null);
                    activeView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                    lazyView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_lazy_gray),
                            null, null);
                    lazyView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    normalView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_normal_gray),
                            null, null);
                    normalView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    athleteView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_athlete_gray),
                            null, null);
                    athleteView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    profile.setPal(palType);
                    profile.setIdProfile(0);

                    setCardsVisible(false);
                }
            }
        });

        // The athlete level is the only one that stores profile id 1 and shows the hour cards.
        athleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (palType != 4) {
                    palType = 4;

                    athleteView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_athlete_black),
                            null, null);
                    athleteView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                    lazyView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_lazy_gray),
                            null, null);
                    lazyView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    normalView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_normal_gray),
                            null, null);
                    normalView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    activeView.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, R.mipmap.pal_active_gray),
                            null, null);
                    activeView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    profile.setPal(palType);
                    profile.setIdProfile(1);
                }

                // Outside the guard, so a repeat click on the athlete view still makes the cards
                // visible.
                setCardsVisible(true);
            }
        });

        // init selected PAL
        palType = profile.getPal();

        // Restores the stored level: only the selected view is restyled here, so the others keep
        // their layout appearance; a value of 0 or any value outside 1 to 4 highlights nothing.
        switch (palType) {
            case 1:
                palType = 1;

                lazyView.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(activity, R.mipmap.pal_lazy_black),
                        null, null);
                lazyView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                break;
            case 2:
                palType = 2;

                normalView.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(activity, R.mipmap.pal_normal_black),
                        null, null);
                normalView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                break;
            case 3:
                palType = 3;

                activeView.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(activity, R.mipmap.pal_active_black),
                        null, null);
                activeView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                break;
            case 4:
                palType = 4;

                athleteView.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(activity, R.mipmap.pal_athlete_black),
                        null, null);
                athleteView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                // Only an athlete profile opens with the hour cards shown; the other levels don't
                // change the cards here.
                setCardsVisible(true);

                break;
        }

        // Each question-mark button is null-checked, so the layout may leave it out; when present
        // it opens TutorialActivity with the layout id to show in the "layout" extra.
        ImageButton questionMark1 = (ImageButton) rootView.findViewById(R.id.image_button_question_mark_1);

        if (questionMark1 != null) {
            questionMark1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tutorialIntent = new Intent(activity, TutorialActivity.class);

                    tutorialIntent.putExtra("layout", R.layout.fragment_pal_tutorial);

                    startActivity(tutorialIntent);
                }
            });
        }

        // Loaded before the exercise section below, which indexes into it.
        sports = getResources().getStringArray(R.array.sports);

        totalHoursView = (TextView) rootView.findViewById(R.id.textview_total_hours);

        // Writes the current sum into the total label at start-up; only onDialogResult sets its
        // colour.
        totalHoursView.setText(getString(R.string.total_hours_per_day, getTotalHours()));

        // init sleep hours
        final LinearLayout sleepLayout = rootView.findViewById(R.id.linear_sleep_hours);
        final TextView     sleepView   = (TextView) rootView.findViewById(R.id.textview_sleep_hours);

        // A zero value is not written, so the field keeps its layout text until a value is chosen.
        if (profile.getSleepHours() > 0) {
            sleepView.setText(String.valueOf(profile.getSleepHours()));
        }

        // Each hour row follows the same pattern: read the shown value, open a 0 to 24 picker
        // seeded with it, and pass the text view id so onDialogResult knows which field the answer
        // belongs to.
        sleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sleepHours = 0;

                // An empty field means nothing was chosen yet, so the picker starts at 0 instead
                // of parsing the text.
                if (!sleepView.getText().equals("")) {
                    sleepHours = Integer.valueOf(sleepView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.sleep_hours),
                        0, 24,
                        sleepHours, "",
                        R.id.textview_sleep_hours);

                // Setting this fragment as target is how the picker's result reaches
                // onDialogResult.
                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        // init light activity hours
        final LinearLayout lightActivityLayout = rootView.findViewById(R.id.linear_light_activity_hours);
        // Light activity hours use the same read, pick and write-back cycle as sleep hours.
        final TextView     lightActivityView   = (TextView) rootView.findViewById(R.id.textview_light_activity_hours);

        if (profile.getLightActivityHours() > 0) {
            lightActivityView.setText(String.valueOf(profile.getLightActivityHours()));
        }

        lightActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lightActivityHours = 0;

                if (!lightActivityView.getText().equals("")) {
                    lightActivityHours = Integer.valueOf(lightActivityView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.light_activity_hours),
                        0, 24,
                        lightActivityHours, "",
                        R.id.textview_light_activity_hours);

                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        // init inactivity hours
        final LinearLayout restLayout = rootView.findViewById(R.id.linear_rest_hours);
        // Inactivity hours map to the profile's rest hours.
        final TextView     restView   = (TextView) rootView.findViewById(R.id.textview_rest_hours);

        if (profile.getRestHours() > 0) {
            restView.setText(String.valueOf(profile.getRestHours()));
        }

        restLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int restHours = 0;

                if (!restView.getText().equals("")) {
                    restHours = Integer.valueOf(restView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.inactivity_hours),
                        0, 24,
                        restHours, "",
                        R.id.textview_rest_hours);

                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        ImageButton questionMark2 = (ImageButton) rootView.findViewById(R.id.image_button_question_mark_2);

        if (questionMark2 != null) {
            questionMark2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tutorialIntent = new Intent(activity, TutorialActivity.class);

                    tutorialIntent.putExtra("layout", R.layout.fragment_rest_hours_tutorial);

                    startActivity(tutorialIntent);
                }
            });
        }

        // init office work hours
        final LinearLayout officeWorkLayout = rootView.findViewById(R.id.linear_office_work_hours);
        // Office, hard and heavy work hours are three separate fields, and each counts toward the
        // 24-hour total.
        final TextView     officeWorkView   = (TextView) rootView.findViewById(R.id.textview_office_work_hours);

        if (profile.getOfficeWorkHours() > 0) {
            officeWorkView.setText(String.valueOf(profile.getOfficeWorkHours()));
        }

        officeWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int officeWorkHours = 0;

                if (!officeWorkView.getText().equals("")) {
                    officeWorkHours = Integer.valueOf(officeWorkView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.office_work_hours),
                        0, 24,
                        officeWorkHours, "",
                        R.id.textview_office_work_hours);

                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        // init hard work hours
        final LinearLayout hardWorkLayout = rootView.findViewById(R.id.linear_hard_work_hours);
        final TextView     hardWorkView   = (TextView) rootView.findViewById(R.id.textview_hard_work_hours);

        if (profile.getHardWorkHours() > 0) {
            hardWorkView.setText(String.valueOf(profile.getHardWorkHours()));
        }

        hardWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hardWorkHours = 0;

                if (!hardWorkView.getText().equals("")) {
                    hardWorkHours = Integer.valueOf(hardWorkView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.hard_work_hours),
                        0, 24,
                        hardWorkHours, "",
                        R.id.textview_hard_work_hours);

                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        // init heavy work hours
        final LinearLayout heavyWorkLayout = rootView.findViewById(R.id.linear_heavy_work_hours);
        final TextView     heavyWorkView   = (TextView) rootView.findViewById(R.id.textview_heavy_work_hours);

        if (profile.getHeavyWorkHours() > 0) {
            heavyWorkView.setText(String.valueOf(profile.getHeavyWorkHours()));
        }

        heavyWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int heavyWorkHours = 0;

                if (!heavyWorkView.getText().equals("")) {
                    heavyWorkHours = Integer.valueOf(heavyWorkView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.heavy_work_hours),
                        0, 24,
                        heavyWorkHours, "",
                        R.id.textview_heavy_work_hours);

                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        ImageButton questionMark3 = (ImageButton) rootView.findViewById(R.id.image_button_question_mark_3);

        if (questionMark3 != null) {
            questionMark3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tutorialIntent = new Intent(activity, TutorialActivity.class);

                    tutorialIntent.putExtra("layout", R.layout.fragment_work_hours_tutorial);

                    startActivity(tutorialIntent);
                }
            });
        }

        // init exercise type
        final LinearLayout exerciseTypeLayout = rootView.findViewById(R.id.linear_exercise_type);
        final TextView     exerciseTypeView   = (TextView) rootView.findViewById(R.id.textview_exercise_type);

        // A stored exercise must be one of SportConstants.sports; for a value not in that list
        // indexOf returns -1 and the label lookup below throws.
        if (profile.getExercise() != null && !profile.getExercise().equals("")) {
            exercise      = profile.getExercise();
            exerciseIndex = Arrays.asList(SportConstants.sports).indexOf(exercise);

            exerciseTypeView.setText(sports[exerciseIndex]);
        }

        exerciseTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = 0;

                // While the label still shows the "choose" text the picker starts at position 0;
                // otherwise it starts at the stored exercise.
                if (!exerciseTypeView.getText().equals(getString(R.string.choose))) {
                    selected = Arrays.asList(SportConstants.sports).indexOf(exercise);
                }

                // The sport picker returns its choice under "exercise_id", which onDialogResult
                // handles separately from hour values.
                DialogFragment sportPicker = SportPickerDialog.create(getString(R.string.exercise_type),
                        R.id.textview_exercise_type, selected);

                sportPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                sportPicker.show(getFragmentManager(), "dialog_single_choice");
            }
        });

        // init exercise hours
        final LinearLayout exerciseHoursLayout = rootView.findViewById(R.id.linear_exercise_hours);
        // Exercise hours feed the total and also make a main exercise type required in the step
        // check.
        final TextView     exerciseHoursView   = (TextView) rootView.findViewById(R.id.textview_exercise_hours);

        if (profile.getExerciseHours() > 0) {
            exerciseHoursView.setText(String.valueOf(profile.getExerciseHours()));
        }

        exerciseHoursLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int exerciseHours = 0;

                if (!exerciseHoursView.getText().equals("")) {
                    exerciseHours = Integer.valueOf(exerciseHoursView.getText().toString());
                }

                DialogFragment numberPicker = NumberPickerDialog.newInstance(getString(R.string.exercise_hours),
                        0, 24,
                        exerciseHours, "",
                        R.id.textview_exercise_hours);

                numberPicker.setTargetFragment(ActivityLevelFragment.this, 0);

                numberPicker.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        ImageButton questionMark4 = (ImageButton) rootView.findViewById(R.id.image_button_question_mark_4);

        if (questionMark4 != null) {
            questionMark4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tutorialIntent = new Intent(activity, TutorialActivity.class);

                    tutorialIntent.putExtra("layout", R.layout.fragment_exercise_hours_tutorial);

                    startActivity(tutorialIntent);
                }
            });
        }
    }

    /**
     * Shows or hides the rest, work, exercise and total cards together; GONE rather than
     * INVISIBLE, so hidden cards take no space. Missing cards are skipped.
     */
    private void setCardsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        CardView restHoursCard  = (CardView) rootView.findViewById(R.id.card_view_rest_hours);
        CardView workHoursCard  = (CardView) rootView.findViewById(R.id.card_view_work_hours);
        CardView exerciseCard   = (CardView) rootView.findViewById(R.id.card_view_exercise);
        CardView totalHoursCard = rootView.findViewById(R.id.card_view_total_hours);

        if (restHoursCard != null) {
            restHoursCard.setVisibility(visibility);
        }

        if (workHoursCard != null) {
            workHoursCard.setVisibility(visibility);
        }

        if (exerciseCard != null) {
            exerciseCard.setVisibility(visibility);
        }

        if (totalHoursCard != null) {
            totalHoursCard.setVisibility(visibility);
        }
    }

    /**
     * Used for validation warnings; the dialog can't be dismissed by back or outside touch, so the
     * user must confirm it, and it is shown through the activity's fragment manager.
     */
    private void showErrorDialog(String title, String message) {
        DialogFragment dialog = ConfirmDialog.create(title, message);

        dialog.setTargetFragment(this, 0);

        dialog.setCancelable(false);

        dialog.show(activity.getFragmentManager(), "dialog_error");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned first because setupViews and the session-expired branch both need the activity
        // as context.
        activity = (WizardActivity) getActivity();

        // A null account is taken as an ended session.
        Account account = LocalStorage.getAccount(activity);

        // Read before the account check, so the field is set on both paths.
        profile = activity.getProfile();

        if (account != null) {
            setupViews();
        }
        else {
            // Without an account all stored preferences are cleared, listeners hear
            // SessionExpiredEvent, and the login screen opens; setupViews is skipped, so no
            // controls are wired and totalHoursView stays null.
            LocalStorage.clearAllPreferences(activity);

            // post a new SessionExpiredEvent to EventBus
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));

            Intent loginIntent = new Intent(activity, LoginSignupActivity.class);

            startActivity(loginIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so this fragment receives wizard step
        // events for its whole lifetime.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_wizard_2, container, false);

        this.rootView = (ViewGroup) rootView;

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering before destruction stops the bus from delivering events to a destroyed
        // fragment.
        EventBus.INSTANCE.unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WizardStepEvent event) {
        // Reacts only to events sent by WizardActivity for step 2; the steps of other fragments
        // are ignored.
        if (event.source != null
            && event.source.equals(WizardActivity.class.getSimpleName())) {
            if (event.step == 2) {
                String title   = "";
                String message = "";

                // Checks run in order and the first failure sets the message: no level chosen,
                // then an athlete whose hours don't sum to 24 (for example 8 + 8 + 6 = 22 fails),
                // then exercise hours above 0 with no exercise type. The last check applies to
                // every level.
                if (profile.getPal() == 0) {
                    title   = getString(R.string.warning);
                    message = getString(R.string.premium_tutorial_2_required_fields);
                }
                else if (profile.getPal() == 4
                         && getTotalHours() != 24) {
                    title   = getString(R.string.warning);
                    message = getString(R.string.total_hours_exact_value);
                }
                else if (profile.getExerciseHours() > 0
                         && TextUtils.isEmpty(profile.getExercise())) {
                    title   = getString(R.string.warning);
                    message = getString(R.string.select_main_exercise);
                }

                // Empty title and message mean every check passed.
                if (title.equals("")
                    && message.equals("")) {
                    // The profile is saved before the wizard advances, so the next step sees the
                    // stored values.
                    LocalStorage.saveProfile(activity, profile);

                    activity.goToNextStep();
                }
                else {
                    showErrorDialog(title, message);
                }
            }
        }
    }

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle resultData) {
        // Every accepted result must carry a nonzero "id", the view id the picker was opened with;
        // this holds for sport results too, and anything else is ignored.
        if (resultData != null
            && resultData.containsKey("id")
            && resultData.getInt("id", 0) != 0) {
            // A "value" that is present and not negative marks an hour result; a result without
            // one, or with a negative one, falls through to the exercise branch.
            if (resultData.containsKey("value") && resultData.getDouble("value", 0) >= 0) {
                // The value arrives as a double and is truncated to int for both the label and the
                // profile, so 7.9 becomes 7.
                double value = resultData.getDouble("value");
                int    id    = resultData.getInt("id");

                // The id routes the value to the matching label and profile setter; an id that
                // matches none of these cases changes nothing, but the total is still refreshed
                // below.
                switch (id) {
                    case R.id.textview_sleep_hours:
                        TextView sleepHoursView = rootView.findViewById(R.id.textview_sleep_hours);

                        sleepHoursView.setText(String.valueOf((int) value));

                        profile.setSleepHours((int) value);

                        break;
                    case R.id.textview_light_activity_hours:
                        TextView lightActivityHoursView = rootView.findViewById(R.id.textview_light_activity_hours);

                        lightActivityHoursView.setText(String.valueOf((int) value));

                        profile.setLightActivityHours((int) value);

                        break;
                    case R.id.textview_rest_hours:
                        TextView restHoursView = rootView.findViewById(R.id.textview_rest_hours);

                        restHoursView.setText(String.valueOf((int) value));

                        profile.setRestHours((int) value);

                        break;
                    case R.id.textview_office_work_hours:
                        TextView officeWorkHoursView = rootView.findViewById(R.id.textview_office_work_hours);

                        officeWorkHoursView.setText(String.valueOf((int) value));

                        profile.setOfficeWorkHours((int) value);

                        break;
                    case R.id.textview_hard_work_hours:
                        TextView hardWorkHoursView = rootView.findViewById(R.id.textview_hard_work_hours);

                        hardWorkHoursView.setText(String.valueOf((int) value));

                        profile.setHardWorkHours((int) value);

                        break;
                    case R.id.textview_heavy_work_hours:
                        TextView heavyWorkHoursView = rootView.findViewById(R.id.textview_heavy_work_hours);

                        heavyWorkHoursView.setText(String.valueOf((int) value));

                        profile.setHeavyWorkHours((int) value);

                        break;
                    case R.id.textview_exercise_hours:
                        TextView exerciseHoursView = rootView.findViewById(R.id.textview_exercise_hours);

                        exerciseHoursView.setText(String.valueOf((int) value));

                        profile.setExerciseHours((int) value);

                        break;
                }

                // Red flags a total that isn't exactly 24, for example sleep 8 + office 8 + light
                // 6 = 22; at exactly 24 the label returns to gray_4.
                if (getTotalHours() != 24) {
                    totalHoursView.setTextColor(ContextCompat.getColor(activity, R.color.red));
                }
                else {
                    totalHoursView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                totalHoursView.setText(getString(R.string.total_hours_per_day, getTotalHours()));
            }
            else if (resultData.containsKey("exercise_id")) {
                // The sport picker's position is used for the localized label and for the stored
                // SportConstants value, so both arrays must share order and length.
                int id = resultData.getInt("exercise_id");

                exerciseIndex = id;

                TextView exerciseTypeView = rootView.findViewById(R.id.textview_exercise_type);

                exerciseTypeView.setText(sports[exerciseIndex]);

                profile.setExercise(SportConstants.sports[exerciseIndex]);
                // Kept in step with the profile so the next picker opens at this sport.
                exercise = profile.getExercise();
            }
        }
    }

    /**
     * Required by DialogResultListener; closing a dialog without a result needs no handling, and
     * the profile keeps its previous values.
     */
    @Override
    public void onDialogDismiss(DialogFragment dialog) {
        // do nothing
    }

}
