/*
 * Lets the user view and edit body and lifestyle data inside a ProfileActivity: birth date, sex,
 * height, weight, lean mass, hip, waist and wrist circumference, activity level, vegetarian or
 * vegan diet, and pregnancy with its gestation week. onActivityCreated reads the account and any
 * cached profile from LocalStorage, renders the cached profile, then asks EdoApiClient for a fresh
 * one. Replies arrive as EventBus events, and each handler drops events whose tag is not this
 * class's TAG. Every edit changes the shared Profile object in place and records a server field
 * name and string value in pendingChanges. Saving sends only those entries, and a
 * ProfileSavedEvent stores the profile and finishes the activity. Measures are kept in centimetres
 * and kilograms and converted for display and input when the account's unit system is not
 * "metric".
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.edo.R;
import it.edo.activities.AthleteActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProfileActivity;
import it.edo.activities.TutorialActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import app.constants.SportConstants;
import app.dialogs.ConfirmDialog;
import app.dialogs.FeetInchesPickerDialog;
import app.dialogs.NumberPickerDecimalDialog;
import app.dialogs.NumberPickerDialog;
import app.dialogs.ProgressMessageDialog;
import app.dialogs.UnsavedChangesDialog;
import app.prefs.LocalStorage;
import bus.EventBus;
import events.ApiErrorEvent;
import events.ProfileLoadedEvent;
import events.ProfileSavedEvent;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import utils.NetworkUtils;

/**
 * Implements OnDateSetListener so the birth date picker can report back. Implements
 * DialogResultListener so the number pickers, the error dialog and the unsaved-changes dialog, all
 * given this fragment as target, can deliver results and dismissals. The instance is registered on
 * EventBus from onCreate until onDestroy.
 */
public class AdditionalDataFragment extends Fragment implements DatePickerDialog.OnDateSetListener, DialogResultListener {
    /**
     * Sent as the request tag on every EdoApiClient call and compared against each incoming
     * event's tag, so replies to requests made elsewhere are ignored.
     */
    private static final String TAG = AdditionalDataFragment.class.getSimpleName();
    private ProfileActivity activity;
    /**
     * Supplies the token for every request, the unit system that selects metric or imperial
     * handling in nearly every handler, and the country that sets the birth date display order; it
     * is never null once initViews runs.
     */
    private Account account;
    /**
     * The profile being edited. Handlers change it in place, ProfileSavedEvent writes it back to
     * LocalStorage, and the athlete screen receives it as an intent extra.
     */
    private Profile profile;
    private final EdoApiClient httpClient = new EdoApiClient();
    /**
     * Maps server field names such as "gender", "pal", "id_profile", "veg", "height" or
     * "birth_date" to new string values. A later edit of the same field overwrites the earlier
     * value. A non-empty map is what triggers the save request and the unsaved-changes prompt, and
     * it is cleared only after ProfileSavedEvent.
     */
    private final HashMap<String, String> pendingChanges = new HashMap<>();
    /**
     * Used until a profile is loaded. birthDate uses a one-based month, while birthMonth is
     * zero-based as Calendar and DatePicker expect, so 0 is January.
     */
    private String birthDate = "1950-01-01";
    private String sex = "m";
    private int birthDay = 1;
    private int birthMonth = 0;
    private int birthYear = 1950;
    /**
     * Selected activity level: 1 to 4 match the lazy, normal, active and athlete views, and 0
     * means none is chosen yet.
     */
    private int palLevel = 0;
    private int gestationWeek = 1;
    /**
     * Height is stored in centimetres. heightFeet and heightInches are only kept for the imperial
     * display and as the start values of the feet and inches picker.
     */
    private int heightCm = 0;
    private int heightFeet = 1;
    private int heightInches = 1;
    /**
     * Both are in kilograms; imperial input is converted and rounded to one decimal before it is
     * stored here.
     */
    private double weightValue = 0.0;
    private double leanMassValue = 0.0;
    private int wristValue = 0;
    private boolean vegetarian = false;
    private boolean vegan = false;
    /**
     * Combination of the two diet flags, compared against profile.getVeg() so an entry is recorded
     * only on a real change.
     */
    private int vegValue = 0;

    /**
     * Progress view that is shown while a profile request runs and hidden when a profile arrives
     * or an error is handled.
     */
    private View loadingView;

    /**
     * Scrollable content that becomes VISIBLE only at the end of the ProfileLoadedEvent handler;
     * handleErrorCode reads its visibility to choose between an error dialog and the
     * tap-to-refresh overlay.
     */
    private ViewGroup mContentView;
    /**
     * Root of the inflated layout; every view lookup goes through it, and the tap-to-refresh
     * overlay is added to it as a child.
     */
    private ViewGroup mRootView;
    /**
     * Waist and hip circumferences in centimetres, whatever unit the user picks in.
     */
    private int waistValue = 0;
    private int hipValue = 0;
    /**
     * Set to 3 by the pregnancy switch and to 1 when an athlete profile is loaded, and otherwise
     * 0. A value of 3 blocks the athlete level, and changing to the lazy, normal or active level
     * keeps it.
     */
    private int idProfile = 0;

    /**
     * Turns an internal error code into one of three outcomes: an error dialog, the tap-to-refresh
     * overlay, or a return to login with local data cleared. Callers pass 0 when no network is
     * available. Codes 11000 and 11100 lead to the update message. Codes 20000, 22000 and 23000
     * log the user out. Code 22100 reports maintenance. Any other non-zero code reports an unknown
     * error.
     */
    private void handleErrorCode(int errorCode) {
        // The loader and any "dialog_loading" fragment are removed first, so neither
        // stays on screen over the error UI.
        this.loadingView.setVisibility(View.GONE);
        Fragment loadingDialog = this.activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialog != null) {
            this.activity.getFragmentManager().beginTransaction().remove(loadingDialog).commit();
        }
        // The title and message are filled only when a profile exists, and the dialog branch below
        // also needs a profile, so a dialog is never shown with these empty strings.
        String title = "";
        String message = "";
        if (errorCode != 0) {
            // Codes 11000 and 11100 skip this whole block and reach the "please update" handling
            // further down.
            if (errorCode != 11000 && errorCode != 11100) {
                // Codes 20000 and 22000 skip straight to the logout steps below.
                if (errorCode != 20000 && errorCode != 22000) {
                    if (errorCode == 22100) {
                        // Content that is INVISIBLE is treated as not yet shown,
                        // so the overlay is used instead of a dialog.
                        if (this.profile == null || this.mContentView.getVisibility() == View.INVISIBLE) {
                            showTapToRefresh(getString(R.string.under_maintenance_dot));
                            return;
                        } else {
                            showErrorDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
                            return;
                        }
                    }
                    // Code 23000 also falls through to the logout steps; every other remaining
                    // code is reported as an unknown error.
                    if (errorCode != 23000) {
                        if (this.profile != null) {
                            title = getString(R.string.error);
                            message = getString(R.string.unknown_error_occured);
                        }
                        if (this.profile != null && this.mContentView.getVisibility() != View.INVISIBLE) {
                            showErrorDialog(title, message);
                            return;
                        } else {
                            showTapToRefresh(getString(R.string.unknown_error_occured));
                            return;
                        }
                    }
                }
                // The session is no longer valid: clear local data and go back to login
                LocalStorage.clearAllPreferences(this.activity);
                // The SessionExpiredEvent carries this TAG as its source, and the login screen is
                // started after local preferences are already cleared.
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(this.activity, LoginSignupActivity.class));
                return;
            }
            // Reached only for codes 11000 and 11100.
            if (this.profile != null) {
                title = getString(R.string.error);
                message = getString(R.string.please_update);
            }
            if (this.profile != null && this.mContentView.getVisibility() != View.INVISIBLE) {
                showErrorDialog(title, message);
                return;
            } else {
                showTapToRefresh(getString(R.string.please_update));
                return;
            }
        }
        // Reached only for code 0, which callers use when no network connection is available.
        if (this.profile != null) {
            title = getString(R.string.error);
            message = getString(R.string.connection_needed);
        }
        if (this.profile != null && this.mContentView.getVisibility() != View.INVISIBLE) {
            showErrorDialog(title, message);
        } else {
            // The overlay shows connection_error_occured, while the dialog above shows
            // connection_needed.
            showTapToRefresh(getString(R.string.connection_error_occured));
        }
    }

    /**
     * Binds every click and change listener of the form. mRootView and account must already be
     * set, because updateUnitLabels and the handlers read them. Most handlers also write to
     * this.profile, which onActivityCreated and the ProfileLoadedEvent handler set. The handlers
     * only update the Profile and pendingChanges; nothing is sent until a save.
     */
    private void initViews() {
        this.loadingView = this.mRootView.findViewById(R.id.loader);
        this.mRootView.findViewById(R.id.linear_birth_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog;
                // Samsung devices on API 21, and any device on API 22, get the picker wrapped in
                // the Holo light dialog theme; all other devices use the activity's own theme.
                if ((Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT == 21) || Build.VERSION.SDK_INT == 22) {
                    datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(AdditionalDataFragment.this.activity, android.R.style.Theme_Holo_Light_Dialog), AdditionalDataFragment.this, AdditionalDataFragment.this.birthYear, AdditionalDataFragment.this.birthMonth, AdditionalDataFragment.this.birthDay);
                } else {
                    // The picker opens on the stored birthYear, the zero-based birthMonth and
                    // birthDay, and reports the choice to onDateSet.
                    datePickerDialog = new DatePickerDialog(AdditionalDataFragment.this.activity, AdditionalDataFragment.this, AdditionalDataFragment.this.birthYear, AdditionalDataFragment.this.birthMonth, AdditionalDataFragment.this.birthDay);
                }
                // Allowed ages: between 11 and 119 years
                Calendar calendar = Calendar.getInstance();
                // With the current year Y, the latest date is today's day and month in Y−11,
                // and the earliest is 1 January of Y−119.
                int year = calendar.get(Calendar.YEAR);
                // Setting only the year keeps today's month, day and time of day, so the newest
                // allowed date is today eleven years back.
                calendar.set(Calendar.YEAR, year - 11);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                // The same Calendar is reused after the max date has been read, so the year must
                // be set before the month and day to get 1 January of the earliest year.
                calendar.set(Calendar.YEAR, year - 119);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        final RelativeLayout sexLayout = this.mRootView.findViewById(R.id.relative_sex);
        final RadioGroup sexGroup = this.mRootView.findViewById(R.id.radio_group_sex);
        final RadioButton maleButton = this.mRootView.findViewById(R.id.radio_sex_male);
        final RadioButton femaleButton = this.mRootView.findViewById(R.id.radio_sex_female);
        final Switch pregnantSwitch = this.mRootView.findViewById(R.id.switch_pregnant);
        // Tapping the row flips between the two radio buttons; the group's change listener below
        // does the model update.
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sexGroup.getCheckedRadioButtonId() == R.id.radio_sex_male) {
                    femaleButton.setChecked(true);
                } else {
                    maleButton.setChecked(true);
                }
            }
        });
        // Choosing male also unchecks and disables the pregnancy switch. Unchecking it fires the
        // pregnancy listener, which resets idProfile to 0 and records "id_profile" if the profile
        // had 3.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_sex_male) {
                    AdditionalDataFragment.this.sex = "m";
                    pregnantSwitch.setChecked(false);
                    pregnantSwitch.setEnabled(false);
                } else {
                    AdditionalDataFragment.this.sex = "f";
                    pregnantSwitch.setEnabled(true);
                }
                AdditionalDataFragment.this.profile.setSex(String.valueOf(AdditionalDataFragment.this.sex));
                // "gender" is recorded on every change, including the one caused by loading a
                // female profile, which is why the ProfileLoadedEvent handler removes this entry
                // again.
                AdditionalDataFragment.this.pendingChanges.put("gender", String.valueOf(AdditionalDataFragment.this.sex));
            }
        });
        // Sets the unit suffixes once, from the unit system the account had when the views were
        // bound.
        updateUnitLabels();
        // Metric opens a plain picker from 1 to 250 cm, starting at the shown integer or at 150
        // when empty. Imperial opens a feet and inches picker with bounds 1 and 7, starting at the
        // stored heightFeet and heightInches. Both pass R.id.textview_height, which onDialogResult
        // matches against the result's "id".
        this.mRootView.findViewById(R.id.linear_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment picker;
                FragmentManager fragmentManager;
                String tag;
                TextView textView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_height);
                if (AdditionalDataFragment.this.account.getUnitSystem().equals("metric")) {
                    // In metric mode the shown height is a plain integer in centimetres, written
                    // by the load handler or by onDialogResult, so parseInt accepts it.
                    picker = NumberPickerDialog.newInstance(AdditionalDataFragment.this.getString(R.string.height), 1, 250, !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 150, AdditionalDataFragment.this.getString(R.string.unit_cm), R.id.textview_height);
                    picker.setTargetFragment(AdditionalDataFragment.this, 0);
                    fragmentManager = AdditionalDataFragment.this.getFragmentManager();
                    tag = "dialog_number_picker";
                } else {
                    picker = FeetInchesPickerDialog.create(AdditionalDataFragment.this.getString(R.string.height), 1, 7, AdditionalDataFragment.this.heightFeet, AdditionalDataFragment.this.heightInches, R.id.textview_height);
                    picker.setTargetFragment(AdditionalDataFragment.this, 0);
                    fragmentManager = AdditionalDataFragment.this.getFragmentManager();
                    tag = "dialog_feet_inches_picker";
                }
                picker.show(fragmentManager, tag);
            }
        });
        // In metric mode, weight uses a decimal picker from 1 to 450 kg. In imperial mode it uses
        // an integer picker from 1 to 990 lb, starting at 154 when nothing is shown.
        this.mRootView.findViewById(R.id.linear_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment picker;
                int start;
                TextView textView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_weight);
                if (AdditionalDataFragment.this.account.getUnitSystem().equals("metric")) {
                    String text = textView.getText().toString();
                    // Integer and decimal part of the shown weight
                    int[] pickerValues = {50, 0};
                    if (!text.equals("")) {
                        // The shown metric weight comes from String.valueOf(double), so it always
                        // has a dot: "72.5" gives the start values 72 and 5, and an empty field
                        // gives 50 and 0.
                        String[] split = text.split("\\.");
                        pickerValues[0] = Integer.parseInt(split[0]);
                        pickerValues[1] = Integer.parseInt(split[1]);
                    }
                    picker = NumberPickerDecimalDialog.create(AdditionalDataFragment.this.getString(R.string.weight), 1, 450, pickerValues[0], pickerValues[1], AdditionalDataFragment.this.getString(R.string.unit_kg), R.id.textview_weight);
                } else {
                    // Imperial weight is shown as a whole number of pounds, so the text parses
                    // straight into the start value.
                    if (!textView.getText().equals("")) {
                        start = Integer.parseInt(textView.getText().toString());
                    } else {
                        start = 154;
                    }
                    picker = NumberPickerDialog.newInstance(AdditionalDataFragment.this.getString(R.string.weight), 1, 990, start, AdditionalDataFragment.this.getString(R.string.unit_libs), R.id.textview_weight);
                }
                picker.setTargetFragment(AdditionalDataFragment.this, 0);
                picker.show(AdditionalDataFragment.this.getFragmentManager(), "dialog_number_picker");
            }
        });
        // Same flow as weight, but the metric decimal picker starts at 1.0 kg when the field is
        // empty.
        this.mRootView.findViewById(R.id.linear_lbm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment picker;
                int start;
                TextView textView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_lbm);
                if (AdditionalDataFragment.this.account.getUnitSystem().equals("metric")) {
                    String text = textView.getText().toString();
                    // Integer and decimal part of the shown lean mass
                    int[] pickerValues = {1, 0};
                    if (!text.equals("")) {
                        // As with weight, "60.5" splits into the start values 60 and 5; this
                        // depends on the dot that String.valueOf(double) writes.
                        String[] split = text.split("\\.");
                        pickerValues[0] = Integer.parseInt(split[0]);
                        pickerValues[1] = Integer.parseInt(split[1]);
                    }
                    picker = NumberPickerDecimalDialog.create(AdditionalDataFragment.this.getString(R.string.lean_mass), 1, 450, pickerValues[0], pickerValues[1], AdditionalDataFragment.this.getString(R.string.unit_kg), R.id.textview_lbm);
                } else {
                    if (!textView.getText().equals("")) {
                        start = Integer.parseInt(textView.getText().toString());
                    } else {
                        start = 154;
                    }
                    picker = NumberPickerDialog.newInstance(AdditionalDataFragment.this.getString(R.string.lean_mass), 1, 990, start, AdditionalDataFragment.this.getString(R.string.unit_libs), R.id.textview_lbm);
                }
                picker.setTargetFragment(AdditionalDataFragment.this, 0);
                picker.show(AdditionalDataFragment.this.getFragmentManager(), "dialog_number_picker");
            }
        });
        // The shown text is already in the display unit, so the picker starts from it unchanged.
        // Metric uses 1 to 250 cm with a default of 100, and imperial uses 1 to 98 inches with a
        // default of 40. Conversion to centimetres happens only in onDialogResult.
        this.mRootView.findViewById(R.id.linear_hip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int start;
                String title;
                int max;
                int unit;
                TextView textView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_hip);
                if (AdditionalDataFragment.this.account.getUnitSystem().equals("metric")) {
                    start = !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 100;
                    title = AdditionalDataFragment.this.getString(R.string.hip_circumference);
                    max = 250;
                    unit = R.string.unit_cm;
                } else {
                    start = !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 40;
                    title = AdditionalDataFragment.this.getString(R.string.hip_circumference);
                    max = 98;
                    unit = R.string.unit_inches;
                }
                NumberPickerDialog picker = NumberPickerDialog.newInstance(title, 1, max, start, AdditionalDataFragment.this.getString(unit), R.id.textview_hip);
                picker.setTargetFragment(AdditionalDataFragment.this, 0);
                picker.show(AdditionalDataFragment.this.getFragmentManager(), "dialog_number_picker");
            }
        });
        // Same flow as hip. Metric uses 1 to 200 cm with a default of 90, and imperial uses 1 to
        // 78 inches with a default of 35.
        this.mRootView.findViewById(R.id.linear_waist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int start;
                String title;
                int max;
                int unit;
                TextView textView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_waist);
                if (AdditionalDataFragment.this.account.getUnitSystem().equals("metric")) {
                    start = !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 90;
                    title = AdditionalDataFragment.this.getString(R.string.waist_circumference);
                    max = 200;
                    unit = R.string.unit_cm;
                } else {
                    start = !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 35;
                    title = AdditionalDataFragment.this.getString(R.string.waist_circumference);
                    max = 78;
                    unit = R.string.unit_inches;
                }
                NumberPickerDialog picker = NumberPickerDialog.newInstance(title, 1, max, start, AdditionalDataFragment.this.getString(unit), R.id.textview_waist);
                picker.setTargetFragment(AdditionalDataFragment.this, 0);
                picker.show(AdditionalDataFragment.this.getFragmentManager(), "dialog_number_picker");
            }
        });
        // Same flow as hip. Metric uses 1 to 70 cm with a default of 30, and imperial uses 1 to 25
        // inches with a default of 10.
        this.mRootView.findViewById(R.id.linear_wrist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int start;
                String title;
                int max;
                int unit;
                TextView textView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_wrist);
                if (AdditionalDataFragment.this.account.getUnitSystem().equals("metric")) {
                    start = !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 30;
                    title = AdditionalDataFragment.this.getString(R.string.wrist_circumference);
                    max = 70;
                    unit = R.string.unit_cm;
                } else {
                    start = !textView.getText().equals("") ? Integer.parseInt(textView.getText().toString()) : 10;
                    title = AdditionalDataFragment.this.getString(R.string.wrist_circumference);
                    max = 25;
                    unit = R.string.unit_inches;
                }
                NumberPickerDialog picker = NumberPickerDialog.newInstance(title, 1, max, start, AdditionalDataFragment.this.getString(unit), R.id.textview_wrist);
                picker.setTargetFragment(AdditionalDataFragment.this, 0);
                picker.show(AdditionalDataFragment.this.getFragmentManager(), "dialog_number_picker");
            }
        });
        // The help button may be absent from the layout, so it is wired only when found.
        // TutorialActivity receives the layout resource to show in the "layout" extra.
        ImageButton additionalDataHelpButton = this.mRootView.findViewById(R.id.image_button_question_mark_2);
        if (additionalDataHelpButton != null) {
            additionalDataHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdditionalDataFragment.this.activity, TutorialActivity.class);
                    intent.putExtra("layout", R.layout.fragment_additional_data_tutorial);
                    AdditionalDataFragment.this.startActivity(intent);
                }
            });
        }
        // The four level views behave as a single-choice group. The selected one gets its black
        // icon and gray_4 text, and the other three get gray icons and gray_b text, so each
        // handler must restyle all four.
        final TextView palNormal = this.mRootView.findViewById(R.id.textview_pal_normal);
        final TextView palLazy = this.mRootView.findViewById(R.id.textview_pal_lazy);
        final TextView palActive = this.mRootView.findViewById(R.id.textview_pal_active);
        final TextView palAthlete = this.mRootView.findViewById(R.id.textview_pal_athlete);
        palLazy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the level that is already selected does nothing, so no duplicate entry
                // is recorded.
                if (AdditionalDataFragment.this.palLevel != 1) {
                    palLazy.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_lazy_black), null, null);
                    palLazy.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_4));
                    palNormal.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_normal_gray), null, null);
                    palNormal.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    palActive.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_active_gray), null, null);
                    palActive.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    palAthlete.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_athlete_gray), null, null);
                    palAthlete.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    AdditionalDataFragment.this.palLevel = 1;
                    AdditionalDataFragment.this.profile.setPal(AdditionalDataFragment.this.palLevel);
                    // Leaving the athlete level turns an idProfile of 1 back into 0, but a
                    // pregnancy value of 3 is kept. For example, 1 becomes 0 and 3 stays 3.
                    if (AdditionalDataFragment.this.idProfile != 3) {
                        AdditionalDataFragment.this.idProfile = 0;
                    }
                    AdditionalDataFragment.this.profile.setIdProfile(AdditionalDataFragment.this.idProfile);
                    // Both the level and the profile id are recorded, because the id may have
                    // changed along with the level.
                    AdditionalDataFragment.this.pendingChanges.put("pal", String.valueOf(AdditionalDataFragment.this.palLevel));
                    AdditionalDataFragment.this.pendingChanges.put("id_profile", String.valueOf(AdditionalDataFragment.this.idProfile));
                    ((Switch) AdditionalDataFragment.this.mRootView.findViewById(R.id.switch_pregnant)).setEnabled(!AdditionalDataFragment.this.sex.equals("m"));
                }
            }
        });
        // Same steps as the lazy handler, for level 2.
        palNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdditionalDataFragment.this.palLevel != 2) {
                    palNormal.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_normal_black), null, null);
                    palNormal.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_4));
                    palLazy.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_lazy_gray), null, null);
                    palLazy.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    palActive.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_active_gray), null, null);
                    palActive.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    palAthlete.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_athlete_gray), null, null);
                    palAthlete.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    AdditionalDataFragment.this.palLevel = 2;
                    AdditionalDataFragment.this.profile.setPal(AdditionalDataFragment.this.palLevel);
                    if (AdditionalDataFragment.this.idProfile != 3) {
                        AdditionalDataFragment.this.idProfile = 0;
                    }
                    AdditionalDataFragment.this.profile.setIdProfile(AdditionalDataFragment.this.idProfile);
                    AdditionalDataFragment.this.pendingChanges.put("pal", String.valueOf(AdditionalDataFragment.this.palLevel));
                    AdditionalDataFragment.this.pendingChanges.put("id_profile", String.valueOf(AdditionalDataFragment.this.idProfile));
                    ((Switch) AdditionalDataFragment.this.mRootView.findViewById(R.id.switch_pregnant)).setEnabled(!AdditionalDataFragment.this.sex.equals("m"));
                }
            }
        });
        // Same steps as the lazy handler, for level 3.
        palActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdditionalDataFragment.this.palLevel != 3) {
                    palActive.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_active_black), null, null);
                    palActive.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_4));
                    palLazy.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_lazy_gray), null, null);
                    palLazy.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    palNormal.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_normal_gray), null, null);
                    palNormal.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    palAthlete.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_athlete_gray), null, null);
                    palAthlete.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                    AdditionalDataFragment.this.palLevel = 3;
                    AdditionalDataFragment.this.profile.setPal(AdditionalDataFragment.this.palLevel);
                    if (AdditionalDataFragment.this.idProfile != 3) {
                        AdditionalDataFragment.this.idProfile = 0;
                    }
                    AdditionalDataFragment.this.profile.setIdProfile(AdditionalDataFragment.this.idProfile);
                    AdditionalDataFragment.this.pendingChanges.put("pal", String.valueOf(AdditionalDataFragment.this.palLevel));
                    AdditionalDataFragment.this.pendingChanges.put("id_profile", String.valueOf(AdditionalDataFragment.this.idProfile));
                    ((Switch) AdditionalDataFragment.this.mRootView.findViewById(R.id.switch_pregnant)).setEnabled(!AdditionalDataFragment.this.sex.equals("m"));
                }
            }
        });
        // When idProfile is 3 the athlete level is refused with a warning. Otherwise the level
        // becomes 4 and the profile and pendingChanges get profile id 1, while the field idProfile
        // stays unchanged. The pregnancy switch is then disabled. AthleteActivity is opened with
        // the profile on every tap, even when the level was already 4.
        palAthlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdditionalDataFragment.this.idProfile != 3) {
                    if (AdditionalDataFragment.this.palLevel != 4) {
                        palAthlete.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_athlete_black), null, null);
                        palAthlete.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_4));
                        palLazy.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_lazy_gray), null, null);
                        palLazy.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                        palNormal.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_normal_gray), null, null);
                        palNormal.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                        palActive.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pal_active_gray), null, null);
                        palActive.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                        AdditionalDataFragment.this.palLevel = 4;
                        AdditionalDataFragment.this.profile.setPal(AdditionalDataFragment.this.palLevel);
                        AdditionalDataFragment.this.profile.setIdProfile(1);
                        AdditionalDataFragment.this.pendingChanges.put("pal", String.valueOf(AdditionalDataFragment.this.palLevel));
                        AdditionalDataFragment.this.pendingChanges.put("id_profile", String.valueOf(1));
                        ((Switch) AdditionalDataFragment.this.mRootView.findViewById(R.id.switch_pregnant)).setEnabled(false);
                    }
                    Intent intent = new Intent(AdditionalDataFragment.this.activity, AthleteActivity.class);
                    intent.putExtra("profile", AdditionalDataFragment.this.profile);
                    AdditionalDataFragment.this.startActivity(intent);
                    return;
                }
                AdditionalDataFragment.this.showErrorDialog(AdditionalDataFragment.this.getString(R.string.warning), AdditionalDataFragment.this.getString(R.string.no_athlete_pregnant));
            }
        });
        ImageButton palHelpButton = this.mRootView.findViewById(R.id.image_button_question_mark_3);
        if (palHelpButton != null) {
            palHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdditionalDataFragment.this.activity, TutorialActivity.class);
                    intent.putExtra("layout", R.layout.fragment_pal_tutorial);
                    AdditionalDataFragment.this.startActivity(intent);
                }
            });
        }
        // The vegetarian and vegan switches exclude each other: turning one on turns the other off
        // from inside its listener.
        final TextView vegetarianLabel = this.mRootView.findViewById(R.id.textview_vegetarian_label);
        final Switch vegetarianSwitch = this.mRootView.findViewById(R.id.switch_vegetarian);
        final TextView veganLabel = this.mRootView.findViewById(R.id.textview_vegan_label);
        final Switch veganSwitch = this.mRootView.findViewById(R.id.switch_vegan);
        final TextView pregnantLabel = this.mRootView.findViewById(R.id.textview_pregnant_label);
        // Tapping the row toggles the switch, and the switch's change listener then does the work.
        this.mRootView.findViewById(R.id.linear_vegetarian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vegetarianSwitch.setChecked(!vegetarianSwitch.isChecked());
            }
        });
        // For example, when vegan is on and the user taps vegetarian, vegetarian becomes true and
        // unchecking vegan runs the vegan listener. That listener sets vegan false, computes 1 and
        // records "veg"=1. Back here the sum is 1 again, which now matches the profile, so no
        // second entry is made.
        vegetarianSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdditionalDataFragment.this.vegetarian = isChecked;
                if (isChecked) {
                    vegetarianLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.vegetarian_on), null, null, null);
                    veganLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.vegan_off), null, null, null);
                    veganSwitch.setChecked(false);
                } else {
                    vegetarianLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.vegetarian_off), null, null, null);
                }
                // 1 = vegetarian, 2 = vegan
                // Turning either switch on turns the other off, so the sum is only ever 0, 1 or 2.
                // It is recorded only when it differs from the profile, which keeps loads and
                // nested callbacks from adding entries.
                AdditionalDataFragment.this.vegValue = (AdditionalDataFragment.this.vegetarian ? 1 : 0) + (AdditionalDataFragment.this.vegan ? 2 : 0);
                if (AdditionalDataFragment.this.vegValue != AdditionalDataFragment.this.profile.getVeg()) {
                    AdditionalDataFragment.this.profile.setVeg(AdditionalDataFragment.this.vegValue);
                    AdditionalDataFragment.this.pendingChanges.put("veg", String.valueOf(AdditionalDataFragment.this.vegValue));
                }
            }
        });
        this.mRootView.findViewById(R.id.linear_vegan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                veganSwitch.setChecked(!veganSwitch.isChecked());
            }
        });
        // For example, when vegetarian is on and vegan is tapped, vegan becomes true and
        // unchecking vegetarian runs its listener. That listener computes 0+2=2 and records it.
        // Back here the value is 2 again and matches the profile, so nothing more is put.
        veganSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdditionalDataFragment.this.vegan = isChecked;
                if (isChecked) {
                    veganLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.vegan_on), null, null, null);
                    vegetarianLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.vegetarian_off), null, null, null);
                    vegetarianSwitch.setChecked(false);
                    // The nested vegetarian callback has already cleared this flag; it is set
                    // again here so the sum below is right whatever order the callbacks run in.
                    AdditionalDataFragment.this.vegetarian = false;
                } else {
                    veganLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.vegan_off), null, null, null);
                }
                AdditionalDataFragment.this.vegValue = (AdditionalDataFragment.this.vegetarian ? 1 : 0) + (AdditionalDataFragment.this.vegan ? 2 : 0);
                if (AdditionalDataFragment.this.vegValue != AdditionalDataFragment.this.profile.getVeg()) {
                    AdditionalDataFragment.this.profile.setVeg(AdditionalDataFragment.this.vegValue);
                    AdditionalDataFragment.this.pendingChanges.put("veg", String.valueOf(AdditionalDataFragment.this.vegValue));
                }
            }
        });
        // Optional help button that opens the lifestyle tutorial layout.
        ImageButton lifeStylesHelpButton = this.mRootView.findViewById(R.id.image_button_question_mark_4);
        if (lifeStylesHelpButton != null) {
            lifeStylesHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdditionalDataFragment.this.activity, TutorialActivity.class);
                    intent.putExtra("layout", R.layout.fragment_life_styles_tutorial);
                    AdditionalDataFragment.this.startActivity(intent);
                }
            });
        }
        // The gestation week label is dark while pregnancy is on and grey while it is off.
        final TextView gestationWeekLabel = this.mRootView.findViewById(R.id.textview_gestation_week_label);
        // Pregnancy cannot be toggled from the row for a male profile or at the athlete level (pal
        // 4); both cases show a warning dialog instead.
        this.mRootView.findViewById(R.id.linear_pregnant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdditionalDataFragment.this.profile.getSex().equals("m")) {
                    AdditionalDataFragment.this.showErrorDialog(AdditionalDataFragment.this.getString(R.string.warning), AdditionalDataFragment.this.getString(R.string.no_pregnant_male));
                } else if (AdditionalDataFragment.this.profile.getPal() != 4) {
                    pregnantSwitch.setChecked(!pregnantSwitch.isChecked());
                } else {
                    if (AdditionalDataFragment.this.profile.getPal() != 4) {
                        return;
                    }
                    AdditionalDataFragment.this.showErrorDialog(AdditionalDataFragment.this.getString(R.string.warning), AdditionalDataFragment.this.getString(R.string.no_pregnant_athlete));
                }
            }
        });
        // The switch state sets idProfile to 3 or 0. An entry is recorded only when this differs
        // from the profile, so when a load checks the switch for a profile that already has 3,
        // nothing is recorded.
        pregnantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pregnantLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pregnant_on), null, null, null);
                    gestationWeekLabel.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_4));
                } else {
                    pregnantLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AdditionalDataFragment.this.activity, R.mipmap.pregnant_off), null, null, null);
                    gestationWeekLabel.setTextColor(ContextCompat.getColor(AdditionalDataFragment.this.activity, R.color.gray_b));
                }
                // Profile id 3 marks a pregnancy
                AdditionalDataFragment.this.idProfile = isChecked ? 3 : 0;
                if (AdditionalDataFragment.this.profile.getIdProfile() != AdditionalDataFragment.this.idProfile) {
                    AdditionalDataFragment.this.profile.setIdProfile(AdditionalDataFragment.this.idProfile);
                    AdditionalDataFragment.this.pendingChanges.put("id_profile", String.valueOf(AdditionalDataFragment.this.idProfile));
                }
            }
        });
        // The gestation week picker opens only while the profile's id is 3. It ranges from 1 to 40
        // weeks, starts at the shown week or 1, and has no unit label.
        this.mRootView.findViewById(R.id.linear_gestation_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdditionalDataFragment.this.profile.getIdProfile() == 3) {
                    TextView gestationWeekView = AdditionalDataFragment.this.mRootView.findViewById(R.id.textview_gestation_week);
                    int start = !gestationWeekView.getText().equals("") ? Integer.parseInt(gestationWeekView.getText().toString()) : 1;
                    NumberPickerDialog picker = NumberPickerDialog.newInstance(AdditionalDataFragment.this.getString(R.string.gestation_week), 1, 40, start, null, R.id.textview_gestation_week);
                    picker.setTargetFragment(AdditionalDataFragment.this, 0);
                    picker.show(AdditionalDataFragment.this.getFragmentManager(), "dialog_number_picker");
                }
            }
        });
    }

    /**
     * Sets the unit suffixes for height, weight, lean mass and the three circumferences. In metric
     * mode the height text gets a 5 dp right margin and a visible "cm" label. In imperial mode the
     * label is hidden and the margin removed, because the height text itself is written in the
     * feet_inches format.
     */
    private void updateUnitLabels() {
        int circumferenceUnit;
        TextView heightView = this.mRootView.findViewById(R.id.textview_height);
        TextView heightUnitView = this.mRootView.findViewById(R.id.textview_height_unit);
        TextView weightUnitView = this.mRootView.findViewById(R.id.textview_weight_unit);
        TextView lbmUnitView = this.mRootView.findViewById(R.id.textview_lbm_unit);
        TextView hipUnitView = this.mRootView.findViewById(R.id.textview_hip_unit);
        TextView waistUnitView = this.mRootView.findViewById(R.id.textview_waist_unit);
        TextView wristUnitView = this.mRootView.findViewById(R.id.textview_wrist_unit);
        if (this.account.getUnitSystem().equals("metric")) {
            NetworkUtils.setMargins(heightView, 0, 0, (int) NetworkUtils.dpToPx(5.0f), 0);
            circumferenceUnit = R.string.unit_cm;
            heightUnitView.setText(getString(R.string.unit_cm));
            heightUnitView.setVisibility(View.VISIBLE);
            weightUnitView.setText(getString(R.string.unit_kg));
            lbmUnitView.setText(getString(R.string.unit_kg));
        } else {
            NetworkUtils.setMargins(heightView, 0, 0, 0, 0);
            heightUnitView.setVisibility(View.GONE);
            weightUnitView.setText(getString(R.string.unit_libs));
            lbmUnitView.setText(getString(R.string.unit_libs));
            circumferenceUnit = R.string.unit_inches;
        }
        hipUnitView.setText(getString(circumferenceUnit));
        waistUnitView.setText(getString(circumferenceUnit));
        wristUnitView.setText(getString(circumferenceUnit));
    }

    /**
     * Sends only the entries in pendingChanges, with the account token and this TAG. The reply
     * arrives as a ProfileSavedEvent or an ApiErrorEvent. Callers show the "dialog_loading" dialog
     * first, and those two handlers remove it.
     */
    private void saveProfile() {
        this.httpClient.updateProfile(this.account.getToken(), this.pendingChanges, TAG);
    }

    /**
     * The dialog cannot be cancelled, so the user must confirm it. Its target is this fragment,
     * and onDialogDismiss acts only on the "unsaved_changes" tag, so closing it changes nothing
     * here.
     */
    private void showErrorDialog(String title, String message) {
        ConfirmDialog dialog = ConfirmDialog.create(title, message);
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(this.activity.getFragmentManager(), "dialog_error");
    }

    /**
     * The "dialog_loading" tag is what handleErrorCode and the ProfileSavedEvent handler look up
     * to remove this dialog.
     */
    private void showLoadingDialog(String message) {
        DialogFragment dialog = ProgressMessageDialog.create(message);
        dialog.setCancelable(false);
        dialog.show(this.activity.getFragmentManager(), "dialog_loading");
    }

    /**
     * Adds the overlay only when none is present, so a second call neither stacks overlays nor
     * changes the shown message. A null or empty message keeps the layout's own text. Tapping
     * anywhere on the root retries the profile request when a network is available, and otherwise
     * goes back through handleErrorCode(0).
     */
    private void showTapToRefresh(String message) {
        if (this.mRootView.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater layoutInflater = this.activity.getLayoutInflater();
            if (message != null && !message.isEmpty()) {
                View tapToRefreshView = layoutInflater.inflate(R.layout.tap_to_refresh, this.mRootView, false);
                ((TextView) tapToRefreshView.findViewById(R.id.textview_error)).setText(message);
                this.mRootView.addView(tapToRefreshView);
            } else {
                layoutInflater.inflate(R.layout.tap_to_refresh, this.mRootView, true);
            }
            this.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(AdditionalDataFragment.this.activity)) {
                        // Root clicks are switched off during the retry; setOnClickListener makes
                        // the root clickable again the next time an overlay is added.
                        AdditionalDataFragment.this.mRootView.setClickable(false);
                        RelativeLayout relativeLayout = AdditionalDataFragment.this.mRootView.findViewById(R.id.relative_tap_to_refresh);
                        if (relativeLayout != null) {
                            AdditionalDataFragment.this.mRootView.removeView(relativeLayout);
                        }
                        AdditionalDataFragment.this.loadingView.setVisibility(View.VISIBLE);
                        // The retry result comes back as a ProfileLoadedEvent or an ApiErrorEvent
                        // tagged with TAG.
                        AdditionalDataFragment.this.httpClient.getProfile(AdditionalDataFragment.this.account.getToken(), AdditionalDataFragment.TAG);
                        return;
                    }
                    AdditionalDataFragment.this.handleErrorCode(0);
                }
            });
        }
    }

    /**
     * A result bundle needs a non-zero "id" and a non-zero "value", so a picked 0 is ignored. The
     * id selects the field. The value is read in the display unit, converted to centimetres or
     * kilograms when imperial, written to the profile, and recorded under the field's server name.
     * A null bundle from the "unsaved_changes" dialog finishes the activity after 200 ms without
     * saving.
     */
    @Override
    public void onDialogResult(DialogFragment dialogFragment, Bundle bundle) {
        TextView textView;
        String key;
        String newValue;
        if (bundle != null) {
            if (bundle.containsKey("id") && bundle.getInt("id", 0) != 0 && bundle.getDouble("value", 0.0d) != 0.0d && bundle.containsKey("value")) {
                double value = bundle.getDouble("value");
                switch (bundle.getInt("id")) {
                    case R.id.textview_gestation_week:
                        textView = (TextView) this.mRootView.findViewById(R.id.textview_gestation_week);
                        // Truncation to int is safe here because the gestation picker only yields
                        // whole weeks.
                        int week = (int) value;
                        textView.setText(String.valueOf(week));
                        this.gestationWeek = week;
                        this.profile.setGestationWeek(this.gestationWeek);
                        newValue = String.valueOf(this.gestationWeek);
                        key = "gestation_week";
                        break;
                    case R.id.textview_height:
                        TextView heightView = this.mRootView.findViewById(R.id.textview_height);
                        if (this.account.getUnitSystem().equals("metric")) {
                            // Metric height is a whole number of centimetres, shown and stored as
                            // is.
                            int cm = (int) bundle.getDouble("value");
                            heightView.setText(String.valueOf(cm));
                            this.heightCm = cm;
                        } else {
                            // The picker returns feet and inches as "feet.inches"
                            String[] split = String.valueOf(bundle.getDouble("value")).split("\\.");
                            // Feet are split on the dot; inches are the two digits after it, so
                            // 5.11 gives 5 feet and 11 inches, and 5.1 gives 10 inches.
                            this.heightFeet = Integer.parseInt(split[0]);
                            this.heightInches = (int) Math.round(bundle.getDouble("value") * 100) % 100;
                            int feet = this.heightFeet;
                            // For example, 5 feet 11 inches is 71 inches, and 71 / 0.393701 =
                            // 180.34. Adding 0.5 and truncating stores 180 cm.
                            this.heightCm = (int) (((feet * 12) + this.heightInches) / 0.393701d + 0.5d);
                            // Displays the parsed feet and inches through the feets_inches format
                            // rather than the raw picker value.
                            heightView.setText(getString(R.string.feets_inches, feet, this.heightInches));
                        }
                        this.profile.setHeight(this.heightCm);
                        newValue = String.valueOf(this.heightCm);
                        key = "height";
                        break;
                    case R.id.textview_hip:
                        TextView hipView = this.mRootView.findViewById(R.id.textview_hip);
                        if (this.account.getUnitSystem().equals("metric")) {
                            this.hipValue = (int) bundle.getDouble("value");
                            hipView.setText(String.valueOf(this.hipValue));
                        } else {
                            hipView.setText(String.valueOf((int) bundle.getDouble("value")));
                            // Inches are converted to centimetres, and adding 0.5 before the int
                            // cast rounds to the nearest centimetre: 40 in / 0.393701 = 101.6, so
                            // 102 cm is stored.
                            this.hipValue = (int) ((bundle.getDouble("value") / 0.393701d) + 0.5d);
                        }
                        this.profile.setHip(this.hipValue);
                        newValue = String.valueOf(this.hipValue);
                        key = "hip";
                        break;
                    case R.id.textview_lbm:
                        TextView lbmView = this.mRootView.findViewById(R.id.textview_lbm);
                        if (this.account.getUnitSystem().equals("metric")) {
                            double leanMass = bundle.getDouble("value");
                            // Metric lean mass is shown and stored exactly as the decimal picker
                            // returns it, for example "60.5".
                            lbmView.setText(String.valueOf(leanMass));
                            this.leanMassValue = leanMass;
                        } else {
                            lbmView.setText(String.valueOf((int) bundle.getDouble("value")));
                            // Pounds to kilograms, rounded to one decimal
                            this.leanMassValue = ((int) ((bundle.getDouble("value") / 2.20462d) * 10.0d + 0.5d)) / 10.0d;
                        }
                        // The stored value is always in kilograms; the imperial branch displays
                        // whole pounds but stores the converted value.
                        this.profile.setLbm(this.leanMassValue);
                        newValue = String.valueOf(this.leanMassValue);
                        key = "lbm";
                        break;
                    case R.id.textview_waist:
                        TextView waistView = this.mRootView.findViewById(R.id.textview_waist);
                        if (this.account.getUnitSystem().equals("metric")) {
                            this.waistValue = (int) bundle.getDouble("value");
                            waistView.setText(String.valueOf(this.waistValue));
                        } else {
                            waistView.setText(String.valueOf((int) bundle.getDouble("value")));
                            // Same inch-to-centimetre rounding as hip: 35 in gives 88.9, rounded
                            // to 89 cm.
                            this.waistValue = (int) ((bundle.getDouble("value") / 0.393701d) + 0.5d);
                        }
                        this.profile.setWaist(this.waistValue);
                        newValue = String.valueOf(this.waistValue);
                        key = "waist";
                        break;
                    case R.id.textview_weight:
                        TextView weightView = this.mRootView.findViewById(R.id.textview_weight);
                        if (this.account.getUnitSystem().equals("metric")) {
                            double weight = bundle.getDouble("value");
                            weightView.setText(String.valueOf(weight));
                            this.weightValue = weight;
                        } else {
                            weightView.setText(String.valueOf((int) bundle.getDouble("value")));
                            // For example, 154 lb / 2.20462 = 69.85. Multiplying by 10 gives
                            // 698.5, and adding 0.5 then truncating gives 699, so 69.9 kg is
                            // stored.
                            this.weightValue = ((int) ((bundle.getDouble("value") / 2.20462d) * 10.0d + 0.5d)) / 10.0d;
                        }
                        this.profile.setWeight(this.weightValue);
                        newValue = String.valueOf(this.weightValue);
                        key = "weight";
                        break;
                    case R.id.textview_wrist:
                        TextView wristView = this.mRootView.findViewById(R.id.textview_wrist);
                        if (this.account.getUnitSystem().equals("metric")) {
                            this.wristValue = (int) bundle.getDouble("value");
                            wristView.setText(String.valueOf(this.wristValue));
                        } else {
                            wristView.setText(String.valueOf((int) bundle.getDouble("value")));
                            // Same rounding: 10 in / 0.393701 = 25.4, so 25 cm is stored.
                            this.wristValue = (int) ((bundle.getDouble("value") / 0.393701d) + 0.5d);
                        }
                        this.profile.setWrist(this.wristValue);
                        newValue = String.valueOf(this.wristValue);
                        key = "wrist";
                        break;
                    // An id not handled here leaves the profile and pendingChanges untouched.
                    default:
                        return;
                }
                // One entry per field, so choosing the same field twice keeps only the last value.
                this.pendingChanges.put(key, newValue);
            }
        } else if (dialogFragment.getTag().equals("unsaved_changes")) {
            // The short delay lets the dialog close before the activity finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdditionalDataFragment.this.activity.finish();
                }
            }, 200L);
        }
    }

    /**
     * Closing the unsaved-changes dialog starts a save when entries are pending. The save ends
     * with the ProfileSavedEvent handler finishing the activity, or with handleErrorCode(0) when
     * offline.
     */
    @Override
    public void onDialogDismiss(DialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if (tag.equals("unsaved_changes") && this.pendingChanges.size() > 0) {
            if (NetworkUtils.isNetworkAvailable(this.activity)) {
                showLoadingDialog(getString(R.string.profile_update_wait));
                saveProfile();
            } else {
                handleErrorCode(0);
            }
        }
    }

    /**
     * With pending entries, asks through UnsavedChangesDialog, whose result and dismissal come
     * back to onDialogResult and onDialogDismiss. With none, finishes after the same 200 ms delay
     * used elsewhere.
     */
    public void confirmExit() {
        if (this.pendingChanges.size() > 0) {
            UnsavedChangesDialog unsavedChangesDialog = new UnsavedChangesDialog();
            unsavedChangesDialog.setCancelable(false);
            unsavedChangesDialog.setTargetFragment(this, 0);
            unsavedChangesDialog.show(getFragmentManager(), "unsaved_changes");
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdditionalDataFragment.this.activity.finish();
            }
        }, 200L);
    }

    /**
     * The order matters. The host must be a ProfileActivity. Without a stored account the user is
     * logged out before any view is bound. initViews runs before the cached profile is drawn so
     * its listeners exist when the switches are set. The network fetch comes last and draws the
     * form again when it arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProfileActivity profileActivity = (ProfileActivity) getActivity();
        this.activity = profileActivity;
        Account account = LocalStorage.getAccount(profileActivity);
        this.account = account;
        Profile profile = LocalStorage.getProfile(this.activity);
        this.profile = profile;
        if (account == null) {
            LocalStorage.clearAllPreferences(this.activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(this.activity, LoginSignupActivity.class));
            return;
        }
        initViews();
        if (profile != null) {
            // The cached profile is passed as an event carrying this TAG so it takes the same
            // rendering path as a fresh server reply.
            onEvent(new ProfileLoadedEvent(profile, TAG));
        }
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            this.httpClient.getProfile(this.account.getToken(), TAG);
        } else {
            // Offline with a cached profile, the content is already visible, so a dialog is shown;
            // with no profile the overlay appears instead.
            handleErrorCode(0);
        }
    }

    /**
     * Registration here is paired with unregister in onDestroy. setHasOptionsMenu lets the save
     * action reach onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.INSTANCE.register(this);
        setHasOptionsMenu(true);
    }

    /**
     * Both mRootView and mContentView must be set here, before onActivityCreated calls initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        this.mRootView = (ViewGroup) rootView;
        this.mContentView = (ViewGroup) this.mRootView.findViewById(R.id.scroll_view_content);
        return rootView;
    }

    /**
     * month is zero-based, so month + 1 goes into birthDate without leading zeros: month index 2
     * and day 5 give the string "-3-5" after the year. The shown text puts the day first for the
     * country in SportConstants.locales[0] and the month first for any other.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.birthYear = year;
        this.birthMonth = month;
        this.birthDay = dayOfMonth;
        this.birthDate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
        ((TextView) this.mRootView.findViewById(R.id.textview_birth_date)).setText(this.account.getDbCountry().equals(SportConstants.locales[0]) ? getString(R.string.date_format, dayOfMonth, month + 1, year) : getString(R.string.date_format, month + 1, dayOfMonth, year));
        this.profile.setBirthDate(this.birthDate);
        this.pendingChanges.put("birth_date", this.birthDate);
    }

    /**
     * Unregistering stops events from reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /**
     * Shared by the cached-profile path and server replies. It stores the profile locally, hides
     * the loader and fills every field. birthDate must be three numeric parts joined by '-', and
     * the month is moved to zero-based for the picker.
     */
    @Subscribe
    public void onEvent(ProfileLoadedEvent profileLoadedEvent) {
        String tag = profileLoadedEvent.tag;
        if (tag == null || !tag.equals(TAG)) {
            return;
        }
        Profile profile = profileLoadedEvent.profile;
        this.profile = profile;
        LocalStorage.saveProfile(this.activity, profile);
        this.loadingView.setVisibility(View.GONE);
        String birthDate = this.profile.getBirthDate();
        this.birthDate = birthDate;
        String[] dateParts = birthDate.split("-");
        this.birthYear = Integer.parseInt(dateParts[0]);
        this.birthMonth = Integer.parseInt(dateParts[1]) - 1;
        this.birthDay = Integer.parseInt(dateParts[2]);
        // Day first for the country SportConstants.locales[0], month first otherwise, as the picker shows it.
        ((TextView) this.mRootView.findViewById(R.id.textview_birth_date)).setText(this.account.getDbCountry().equals(SportConstants.locales[0]) ? getString(R.string.date_format, this.birthDay, this.birthMonth + 1, this.birthYear) : getString(R.string.date_format, this.birthMonth + 1, this.birthDay, this.birthYear));
        // Only the female case changes a radio button here; a male profile leaves the group as it
        // is.
        this.sex = this.profile.getSex();
        RadioButton radioButton = this.mRootView.findViewById(R.id.radio_sex_female);
        if (this.sex.equals("f")) {
            radioButton.setChecked(true);
            // Checking the female radio fires the sex listener, which records "gender"; removing
            // it keeps a plain load from counting as an unsaved change.
            this.pendingChanges.remove("gender");
        }
        if (this.profile.getHeight() > 0) {
            TextView heightView = this.mRootView.findViewById(R.id.textview_height);
            this.heightCm = this.profile.getHeight();
            if (this.account.getUnitSystem().equals("metric")) {
                heightView.setText(String.valueOf(this.heightCm));
            } else {
                // Centimetres to feet and inches
                int totalInches = (int) ((this.heightCm * 0.393701d) + 0.5d);
                this.heightFeet = totalInches / 12;
                int inches = totalInches % 12;
                this.heightInches = inches;
                heightView.setText(getString(R.string.feets_inches, this.heightFeet, inches));
            }
        }
        // Imperial weight is shown in whole pounds: 70 kg × 2.20462 = 154.3, which rounds to 154.
        if (this.profile.getWeight() > 0.0d) {
            double weight = this.profile.getWeight();
            this.weightValue = weight;
            ((TextView) this.mRootView.findViewById(R.id.textview_weight)).setText(this.account.getUnitSystem().equals("metric") ? String.valueOf(this.weightValue) : String.valueOf((int) ((weight * 2.20462d) + 0.5d)));
        }
        if (this.profile.getLbm() > 0.0d) {
            double lbm = this.profile.getLbm();
            this.leanMassValue = lbm;
            ((TextView) this.mRootView.findViewById(R.id.textview_lbm)).setText(this.account.getUnitSystem().equals("metric") ? String.valueOf(this.leanMassValue) : String.valueOf((int) ((lbm * 2.20462d) + 0.5d)));
        }
        // Centimetres are shown as whole inches in imperial mode: 102 cm × 0.393701 = 40.16, which
        // gives 40, matching the input conversion.
        if (this.profile.getHip() > 0) {
            this.hipValue = this.profile.getHip();
            TextView hipView = this.mRootView.findViewById(R.id.textview_hip);
            int hip = this.hipValue;
            if (!this.account.getUnitSystem().equals("metric")) {
                hip = (int) ((hip * 0.393701d) + 0.5d);
            }
            hipView.setText(String.valueOf(hip));
        }
        if (this.profile.getWaist() > 0) {
            this.waistValue = this.profile.getWaist();
            TextView waistView = this.mRootView.findViewById(R.id.textview_waist);
            int waist = this.waistValue;
            if (!this.account.getUnitSystem().equals("metric")) {
                waist = (int) ((waist * 0.393701d) + 0.5d);
            }
            waistView.setText(String.valueOf(waist));
        }
        if (this.profile.getWrist() > 0) {
            this.wristValue = this.profile.getWrist();
            TextView wristView = this.mRootView.findViewById(R.id.textview_wrist);
            int wrist = this.wristValue;
            if (!this.account.getUnitSystem().equals("metric")) {
                wrist = (int) ((wrist * 0.393701d) + 0.5d);
            }
            wristView.setText(String.valueOf(wrist));
        }
        // Only the view that matches the level is highlighted. A level of 4 also sets idProfile to
        // 1, and a value outside 1 to 4 highlights nothing.
        int pal = this.profile.getPal();
        this.palLevel = pal;
        if (pal != 1) {
            if (pal != 2) {
                if (pal != 3) {
                    if (pal == 4) {
                        TextView athleteView = this.mRootView.findViewById(R.id.textview_pal_athlete);
                        athleteView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.activity, R.mipmap.pal_athlete_black), null, null);
                        athleteView.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_4));
                        this.idProfile = 1;
                    }
                } else {
                    TextView activeView = this.mRootView.findViewById(R.id.textview_pal_active);
                    activeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.activity, R.mipmap.pal_active_black), null, null);
                    activeView.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_4));
                }
            } else {
                TextView normalView = this.mRootView.findViewById(R.id.textview_pal_normal);
                normalView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.activity, R.mipmap.pal_normal_black), null, null);
                normalView.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_4));
            }
        } else {
            TextView lazyView = this.mRootView.findViewById(R.id.textview_pal_lazy);
            lazyView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.activity, R.mipmap.pal_lazy_black), null, null);
            lazyView.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_4));
        }
        TextView vegetarianLabel = this.mRootView.findViewById(R.id.textview_vegetarian_label);
        Switch vegetarianSwitch = this.mRootView.findViewById(R.id.switch_vegetarian);
        // Checking the switch runs its listener. The computed sum then equals profile.getVeg(), so
        // nothing is recorded.
        if (this.profile.getVeg() == 1) {
            vegetarianLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.activity, R.mipmap.vegetarian_on), null, null, null);
            vegetarianSwitch.setChecked(true);
            this.vegetarian = true;
        }
        TextView veganLabel = this.mRootView.findViewById(R.id.textview_vegan_label);
        Switch veganSwitch = this.mRootView.findViewById(R.id.switch_vegan);
        if (this.profile.getVeg() == 2) {
            veganLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.activity, R.mipmap.vegan_on), null, null, null);
            veganSwitch.setChecked(true);
            this.vegan = true;
        }
        TextView pregnantLabel = this.mRootView.findViewById(R.id.textview_pregnant_label);
        Switch pregnantSwitch = this.mRootView.findViewById(R.id.switch_pregnant);
        // The pregnancy switch can be toggled only for a profile whose sex is not "m".
        if (this.profile.getSex().equals("m")) {
            pregnantSwitch.setEnabled(false);
        } else {
            pregnantSwitch.setEnabled(true);
        }
        // Runs after the level branch, so a pregnancy id of 3 replaces the 1 set for the athlete
        // level. Checking the switch here fires its listener, but the id matches the profile, so
        // no entry is made.
        if (this.profile.getIdProfile() == 3) {
            pregnantLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.activity, R.mipmap.pregnant_on), null, null, null);
            pregnantSwitch.setChecked(true);
            this.idProfile = 3;
        }
        // A gestation week of 0 or less leaves the field and the default week unchanged.
        if (this.profile.getGestationWeek() > 0) {
            this.gestationWeek = this.profile.getGestationWeek();
            ((TextView) this.mRootView.findViewById(R.id.textview_gestation_week)).setText(String.valueOf(this.gestationWeek));
        }
        // The content is shown only after every field is filled; from now on handleErrorCode
        // reports errors with dialogs rather than the overlay.
        this.mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the reply to saveProfile. It removes the loading dialog and stores the profile,
     * which the edits already changed in place. It then clears pendingChanges, so confirmExit
     * would no longer prompt, and finishes the activity after 200 ms.
     */
    @Subscribe
    public void onEvent(ProfileSavedEvent profileSavedEvent) {
        String tag = profileSavedEvent.tag;
        if (tag == null || !tag.equals(TAG) || this.activity == null) {
            return;
        }
        Fragment loadingDialog = this.activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialog != null) {
            this.activity.getFragmentManager().beginTransaction().remove(loadingDialog).commit();
        }
        LocalStorage.saveProfile(this.activity, this.profile);
        this.pendingChanges.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdditionalDataFragment.this.activity.finish();
            }
        }, 200L);
    }

    /**
     * Forwards only the internal code of errors from requests made with this TAG.
     */
    @Subscribe
    public void onEvent(ApiErrorEvent apiErrorEvent) {
        String tag = apiErrorEvent.tag;
        if (tag == null || !tag.equals(TAG)) {
            return;
        }
        handleErrorCode(apiErrorEvent.error.getInternalCode());
    }

    /**
     * The save action sends a request only when entries are pending and a network is available, or
     * otherwise reports a connection error. It returns true even when there is nothing to send.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_save) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (this.pendingChanges.size() > 0) {
            if (NetworkUtils.isNetworkAvailable(this.activity)) {
                showLoadingDialog(getString(R.string.profile_update_wait));
                saveProfile();
            } else {
                handleErrorCode(0);
            }
        }
        return true;
    }
}
