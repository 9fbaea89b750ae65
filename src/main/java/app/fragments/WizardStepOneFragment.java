/*
 * Drives the first step of a profile wizard. It shows birth date, sex, height, weight, lean mass
 * and hip, waist and wrist fields, and opens a picker dialog for each field. Picked values are
 * written into the Profile object obtained from the hosting WizardActivity, with imperial input
 * converted to centimetres and kilograms. onActivityCreated loads the Account and Profile and then
 * wires listeners and fills the views, so it depends on onCreateView having inflated rootView
 * first. Picker results return through onDialogResult; results of the skip request, and step
 * changes posted by the activity, arrive as EventBus events.
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.constants.SportConstants;
import app.dialogs.ConfirmDialog;
import app.dialogs.ExitRetryDialog;
import app.dialogs.FeetInchesPickerDialog;
import app.dialogs.NumberPickerDecimalDialog;
import app.dialogs.NumberPickerDialog;
import app.dialogs.ProgressMessageDialog;
import events.ApiErrorEvent;
import events.ProfileSavedEvent;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.activities.WizardActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import utils.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;

public class WizardStepOneFragment extends Fragment implements DatePickerDialog.OnDateSetListener, DialogResultListener {

    /**
     * Used as the request tag for apiClient and as the filter in the ProfileSavedEvent and
     * ApiErrorEvent handlers, so events carrying other tags are ignored; it is also the source
     * passed in SessionExpiredEvent.
     */
    private static final String TAG = WizardStepOneFragment.class.getSimpleName();

    private final EdoApiClient apiClient = new EdoApiClient();
    /**
     * Request parameters for the skip path. sendDefaultProfile fills them and they are cleared
     * only after a successful save, so a retry overwrites the same keys rather than adding new
     * ones.
     */
    private final HashMap<String, String> profileParams = new HashMap<>();

    private Account account;
    private WizardActivity activity;
    private Profile profile;
    /**
     * Kept equal to the profile's sex by the radio listener and populateFromProfile; this class
     * only writes "m" or "f", but populateFromProfile copies whatever the profile holds.
     */
    private String sex = "m";
    /**
     * day, month and year follow the DatePicker convention, with month zero-based (0 is January).
     * They seed the date picker, so before any date is known it opens on 1 January 1950.
     */
    private int day = 1;
    private int month = 0;
    private int year = 1950;
    /**
     * Last imperial height split into feet and inches, used only to seed the feet/inches picker so
     * it reopens on the last choice.
     */
    private int feet = 1;
    private int inches = 1;
    /**
     * Measurements are held in centimetres and kilograms whatever the account's unit system; only
     * the labels show imperial values.
     */
    private int heightCm = 0;
    private double weightKg = 0.0;
    private double leanMassKg = 0.0;
    private int hipCm = 0;
    private int waistCm = 0;
    private int wristCm = 0;
    private ViewGroup rootView;

    /**
     * Maps an internal error code to a user-facing reaction, always removing the loading dialog
     * first. Code 0 is used locally by the skip row and the retry path to mean no network. Codes
     * 20000, 22000 and 23000 clear stored preferences, post SessionExpiredEvent and open
     * LoginSignupActivity without any dialog. Every other code shows a retry dialog tagged
     * "dialog_retry", whose result comes back to onDialogResult and resends the default profile.
     */
    private void handleApiError(int error) {
        dismissLoadingDialog();
        switch (error) {
            case 0:
                // no connection available
                showRetryDialog(getString(R.string.error), getString(R.string.connection_needed));
                break;
            case 11000:
            case 11100:
                showRetryDialog(getString(R.string.error), getString(R.string.please_update));
                break;
            case 20000:
            case 22000:
            case 23000:
                // session no longer valid: log out
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                break;
            case 22100:
                showRetryDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
                break;
            default:
                showRetryDialog(getString(R.string.error), getString(R.string.unknown_error_occured));
                break;
        }
    }

    /**
     * Looks up the same "dialog_loading" tag that showLoadingDialog uses; if no loading dialog is
     * showing, nothing happens.
     */
    private void dismissLoadingDialog() {
        Fragment f = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (f != null) {
            activity.getFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    /**
     * Wires every field row to its picker. Each picker gets this fragment as its target, which is
     * how its result reaches onDialogResult, and it carries the id of the TextView it edits so
     * onDialogResult can route the value. The listeners read account and profile, so this runs
     * only from onActivityCreated once account is known to be non-null.
     */
    private void setupClickListeners() {
        LinearLayout linear_skip_profilation = rootView.findViewById(R.id.linear_skip_profilation);
        // Skip path: instead of the entered values, a fixed default profile is sent. On success,
        // onEvent(ProfileSavedEvent) goes straight to HomeActivity; on failure, handleApiError
        // offers a retry.
        linear_skip_profilation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    showLoadingDialog(getString(R.string.profile_update_wait));
                    sendDefaultProfile();
                } else {
                    handleApiError(0);
                }
            }
        });


        LinearLayout linear_birth_date = rootView.findViewById(R.id.linear_birth_date);
        linear_birth_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = null;

                // With one specific manufacturer on API 21, or with any device on API 22, the
                // picker is built on a ContextThemeWrapper using the Holo light dialog theme;
                // every other case uses the activity's own theme.
                if ((Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) ||
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

                    android.view.ContextThemeWrapper dialogContext;
                    dialogContext = new android.view.ContextThemeWrapper(activity,
                            android.R.style.Theme_Holo_Light_Dialog);
                    d = new DatePickerDialog(dialogContext, WizardStepOneFragment.this, year, month, day);

                } else {
                    d = new DatePickerDialog(activity, WizardStepOneFragment.this, year, month, day);
                }
                // Limits the selectable range. The latest date is today's day and month in the
                // year eleven years back. The earliest is 1 January of the year 119 years back.
                // For a current year Y, the allowed span is therefore 1 January Y-119 to today's
                // date in Y-11, with the time of day taken from now.
                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                c.set(Calendar.YEAR, currentYear - 11);
                d.getDatePicker().setMaxDate(c.getTimeInMillis());
                c.set(Calendar.YEAR, currentYear - 119);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DAY_OF_MONTH, 1);
                d.getDatePicker().setMinDate(c.getTimeInMillis());
                d.show();
            }
        });

        RelativeLayout relative_sex = rootView.findViewById(R.id.relative_sex);
        final RadioGroup radioGroupSex = rootView.findViewById(R.id.radio_group_sex);
        final RadioButton radio_sex_male = rootView.findViewById(R.id.radio_sex_male);
        final RadioButton radio_sex_female = rootView.findViewById(R.id.radio_sex_female);

        relative_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the choice: if male is checked, female is selected; if
                // female or nothing is checked, male is selected. setChecked then fires the group
                // listener below, which updates sex and the profile.
                RadioButton checkedRadioButton =
                        radioGroupSex.getCheckedRadioButtonId() == R.id.radio_sex_male
                                ? radio_sex_female : radio_sex_male;
                checkedRadioButton.setChecked(true);
            }
        });

        radioGroupSex.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the male button maps to "f". This listener
                        // also fires when populateFromProfile checks a radio, which writes the
                        // profile's own value back to it.
                        sex = checkedId == R.id.radio_sex_male ? "m" : "f";
                        profile.setSex(String.valueOf(sex));
                    }
                });

        // Unit suffixes are set once here, before any row is tapped, from the account's unit
        // system.
        updateUnitLabels();
        LinearLayout linear_height = rootView.findViewById(R.id.linear_height);
        linear_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = null;
                FragmentManager fm;
                final TextView textview_height = rootView.findViewById(R.id.textview_height);

                // Metric height uses a whole-centimetre picker from 1 to 250 that opens on the
                // displayed value, or on 150 when the label is empty. Imperial height uses a
                // feet/inches picker with 1 to 7 feet, seeded from the feet and inches fields
                // instead of the label, because the label holds formatted text.
                if (account.getUnitSystem().equals("metric")) {
                    int height = textview_height.getText().equals("") ? 150 : Integer.valueOf(textview_height.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.height), 1, 250, height, getString(R.string.unit_cm), R.id.textview_height);
                    dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                    fm = getFragmentManager();
                    dialog.show(fm, "dialog_number_picker");
                } else {
                    dialog = FeetInchesPickerDialog.create(getString(R.string.height), 1, 7, feet, inches, R.id.textview_height);
                    dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                    fm = getFragmentManager();
                    dialog.show(fm, "dialog_feet_inches_picker");
                }
            }
        });

        LinearLayout linear_weight = rootView.findViewById(R.id.linear_weight);
        linear_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView textview_weight = rootView.findViewById(R.id.textview_weight);
                DialogFragment dialog = null;
                FragmentManager fm;

                // The metric label holds text made by String.valueOf on a double, such as "72.5".
                // Splitting it on the dot gives the whole part 72 and the decimal digit 5 for the
                // decimal picker; an empty label opens the picker on 50.0. Imperial weight is
                // whole pounds from 1 to 990, starting at 154.
                if (account.getUnitSystem().equals("metric")) {
                    int w1, w2;
                    String weight;

                    weight = textview_weight.getText().toString();
                    if (!weight.equals("")) {
                        String[] parts = weight.split("\\.");
                        w1 = Integer.valueOf(parts[0]);
                        w2 = Integer.valueOf(parts[1]);
                    } else {
                        w1 = 50;
                        w2 = 0;
                    }
                    dialog = NumberPickerDecimalDialog.create(getString(R.string.weight), 1, 450, w1, w2, getString(R.string.unit_kg), R.id.textview_weight);
                } else {
                    int weight = textview_weight.getText().equals("") ? 154 : Integer.valueOf(textview_weight.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.weight), 1, 990, weight, getString(R.string.unit_libs), R.id.textview_weight);
                }
                dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                fm = getFragmentManager();
                dialog.show(fm, "dialog_number_picker");
            }
        });


        LinearLayout linear_lbm = rootView.findViewById(R.id.linear_lbm);
        linear_lbm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView textview_lbm = rootView.findViewById(R.id.textview_lbm);
                DialogFragment dialog = null;
                FragmentManager fm;

                // Lean mass uses the same scheme as weight, except that an empty metric label
                // opens the picker on 1.0 rather than 50.0.
                if (account.getUnitSystem().equals("metric")) {
                    int w1, w2;
                    String lbm;

                    lbm = textview_lbm.getText().toString();

                    if (!lbm.equals("")) {
                        String[] parts = lbm.split("\\.");
                        w1 = Integer.valueOf(parts[0]);
                        w2 = Integer.valueOf(parts[1]);
                    } else {
                        w1 = 1;
                        w2 = 0;
                    }

                    dialog = NumberPickerDecimalDialog.create(getString(R.string.lean_mass), 1, 450, w1, w2, getString(R.string.unit_kg), R.id.textview_lbm);
                } else {
                    int lbm = textview_lbm.getText().equals("") ? 154 : Integer.valueOf(textview_lbm.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.lean_mass), 1, 990, lbm, getString(R.string.unit_libs), R.id.textview_lbm);
                }
                dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                fm = getFragmentManager();
                dialog.show(fm, "dialog_number_picker");
            }
        });

        LinearLayout linear_hip = rootView.findViewById(R.id.linear_hip);
        linear_hip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialog dialog;
                TextView textview_hip = rootView.findViewById(R.id.textview_hip);
                // Hip picker ranges: 1 to 250 cm with a default of 100, or 1 to 98 inches with a
                // default of 40. The label already shows display units, so it seeds the picker
                // directly.
                if (account.getUnitSystem().equals("metric")) {
                    int hip = textview_hip.getText().equals("") ? 100 : Integer.valueOf(textview_hip.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.hip_circumference), 1, 250, hip, getString(R.string.unit_cm), R.id.textview_hip);
                } else {
                    int hip = textview_hip.getText().equals("") ? 40 : Integer.valueOf(textview_hip.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.hip_circumference), 1, 98, hip, getString(R.string.unit_inches), R.id.textview_hip);
                }
                dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        LinearLayout linear_waist = rootView.findViewById(R.id.linear_waist);
        linear_waist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialog dialog;
                TextView textview_waist = rootView.findViewById(R.id.textview_waist);
                // Waist picker ranges: 1 to 200 cm with a default of 90, or 1 to 78 inches with a
                // default of 35.
                if (account.getUnitSystem().equals("metric")) {
                    int waist = textview_waist.getText().equals("") ? 90 : Integer.valueOf(textview_waist.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.waist_circumference), 1, 200, waist, getString(R.string.unit_cm), R.id.textview_waist);
                } else {
                    int waist = textview_waist.getText().equals("") ? 35 : Integer.valueOf(textview_waist.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.waist_circumference), 1, 78, waist, getString(R.string.unit_inches), R.id.textview_waist);
                }
                dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        LinearLayout linear_wrist = rootView.findViewById(R.id.linear_wrist);
        linear_wrist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialog dialog;
                TextView textview_wrist = rootView.findViewById(R.id.textview_wrist);
                // Wrist picker ranges: 1 to 70 cm with a default of 30, or 1 to 25 inches with a
                // default of 10.
                if (account.getUnitSystem().equals("metric")) {
                    int wrist = textview_wrist.getText().equals("") ? 30 : Integer.valueOf(textview_wrist.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.wrist_circumference), 1, 70, wrist, getString(R.string.unit_cm), R.id.textview_wrist);
                } else {
                    int wrist = textview_wrist.getText().equals("") ? 10 : Integer.valueOf(textview_wrist.getText().toString());
                    dialog = NumberPickerDialog.newInstance(getString(R.string.wrist_circumference), 1, 25, wrist, getString(R.string.unit_inches), R.id.textview_wrist);
                }
                dialog.setTargetFragment(WizardStepOneFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_number_picker");
            }
        });

        ImageButton button = rootView.findViewById(R.id.image_button_question_mark_2);

        // The help button is wired only if the inflated layout contains it. It opens
        // TutorialActivity, passing the layout to show as the "layout" extra.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, TutorialActivity.class);
                    i.putExtra("layout", R.layout.fragment_additional_data_tutorial);
                    startActivity(i);
                }
            });
        }


    }

    /**
     * Sets unit suffixes for the account's unit system. In imperial mode the height suffix is
     * hidden because the height text itself carries feet and inches through the feets_inches
     * string. The 5dp margin on the height text is applied only when its suffix is visible, and is
     * reset to zero otherwise.
     */
    private void updateUnitLabels() {
        final TextView textview_height = rootView.findViewById(R.id.textview_height);
        TextView textview_height_unit = rootView.findViewById(R.id.textview_height_unit);
        TextView textview_weight_unit = rootView.findViewById(R.id.textview_weight_unit);
        TextView textview_lbm_unit = rootView.findViewById(R.id.textview_lbm_unit);
        TextView textview_hip_unit = rootView.findViewById(R.id.textview_hip_unit);
        TextView textview_waist_unit = rootView.findViewById(R.id.textview_waist_unit);
        TextView textview_wrist_unit = rootView.findViewById(R.id.textview_wrist_unit);

        if (account.getUnitSystem().equals("metric")) {

            NetworkUtils.setMargins(textview_height, 0, 0, (int) NetworkUtils.dpToPx(5.0F), 0);

            textview_height_unit.setText(getString(R.string.unit_cm));
            textview_height_unit.setVisibility(TextView.VISIBLE);
            textview_weight_unit.setText(getString(R.string.unit_kg));
            textview_lbm_unit.setText(getString(R.string.unit_kg));
            textview_hip_unit.setText(getString(R.string.unit_cm));
            textview_waist_unit.setText(getString(R.string.unit_cm));
            textview_wrist_unit.setText(getString(R.string.unit_cm));
        } else {

            NetworkUtils.setMargins(textview_height, 0, 0, 0, 0);

            textview_height_unit.setVisibility(TextView.GONE);
            textview_weight_unit.setText(getString(R.string.unit_libs));
            textview_lbm_unit.setText(getString(R.string.unit_libs));
            textview_hip_unit.setText(getString(R.string.unit_inches));
            textview_waist_unit.setText(getString(R.string.unit_inches));
            textview_wrist_unit.setText(getString(R.string.unit_inches));
        }
    }


    /**
     * Copies the loaded profile into the fields and views. Each measurement is applied only when
     * positive, so zero means not set and leaves the label empty, which is the case the pickers
     * check to choose their defaults. The birth date is split on '-' as year, month, day, and the
     * month is made zero-based for the picker, so "1980-7-4" gives month 6.
     */
    private void populateFromProfile() {
        View radioMale, radioFemale;

        if (!profile.getBirthDate().equals("")) {
            String[] birthDateParts = profile.getBirthDate().split("-");
            year = Integer.valueOf(birthDateParts[0]);
            month = Integer.valueOf(birthDateParts[1]) - 1;
            day = Integer.valueOf(birthDateParts[2]);

            TextView textview_birth_date = rootView.findViewById(R.id.textview_birth_date);
            // Day first for the country SportConstants.locales[0], month first otherwise, as the
            // picker shows it.
            textview_birth_date.setText(account.getDbCountry().equals(SportConstants.locales[0])
                    ? getString(R.string.date_format, day, month + 1, year)
                    : getString(R.string.date_format, month + 1, day, year));
        }

        // The assignment copies the profile's sex into the field. A value other than "m" or "f",
        // such as an empty string, leaves both radio buttons unchecked.
        if ((sex = profile.getSex()).equals("m")) {
            radioMale = rootView.findViewById(R.id.radio_sex_male);
            ((RadioButton) radioMale).setChecked(true);
        } else if (sex.equals("f")) {
            radioFemale = rootView.findViewById(R.id.radio_sex_female);
            ((RadioButton) radioFemale).setChecked(true);
        }

        if (profile.getHeight() > 0) {
            heightCm = profile.getHeight();
            TextView textview_height = rootView.findViewById(R.id.textview_height);
            if (account.getUnitSystem().equals("metric")) {
                textview_height.setText(String.valueOf(heightCm));
            } else {
                // Converts centimetres to inches and rounds half up by adding 0.5 before
                // truncating. For example, 180 cm * 0.393701 = 70.87, giving 71 inches, which is 5
                // feet 11 inches.
                int inches_tot = (int) ((double) heightCm * 0.393701 + 0.5);
                feet = inches_tot / 12;
                inches = inches_tot % 12;
                textview_height.setText(getString(R.string.feets_inches, feet, inches));
            }
        }

        if (profile.getWeight() > 0) {
            weightKg = profile.getWeight();
            TextView textview_weight = rootView.findViewById(R.id.textview_weight);
            // Imperial weight is shown as whole pounds, rounded half up: 70.0 kg * 2.20462 =
            // 154.32, shown as 154. The kilogram field keeps the exact stored value.
            textview_weight.setText(account.getUnitSystem().equals("metric") ? String.valueOf(weightKg) : String.valueOf((int) (weightKg * 2.20462 + 0.5)));
        }

        if (profile.getLbm() > 0) {
            leanMassKg = profile.getLbm();
            TextView textview_lbm = rootView.findViewById(R.id.textview_lbm);
            textview_lbm.setText(account.getUnitSystem().equals("metric") ? String.valueOf(leanMassKg) : String.valueOf((int) (leanMassKg * 2.20462 + 0.5)));
        }

        if (profile.getHip() > 0) {
            hipCm = profile.getHip();
            TextView textview_hip = rootView.findViewById(R.id.textview_hip);
            // Same centimetre-to-inch rounding as height: 100 cm gives 39.37 + 0.5, which
            // truncates to 39 inches.
            textview_hip.setText(String.valueOf(account.getUnitSystem().equals("metric") ? hipCm : (int) (((double) hipCm) * 0.393701 + 0.5)));
        }

        if (profile.getWaist() > 0) {
            waistCm = profile.getWaist();
            TextView textview_waist = rootView.findViewById(R.id.textview_waist);
            textview_waist.setText(String.valueOf(account.getUnitSystem().equals("metric") ? waistCm : (int) (((double) waistCm) * 0.393701 + 0.5)));
        }

        if (profile.getWrist() > 0) {
            wristCm = profile.getWrist();
            TextView textview_wrist = rootView.findViewById(R.id.textview_wrist);
            textview_wrist.setText(String.valueOf(account.getUnitSystem().equals("metric") ? wristCm : (int) (((double) wristCm) * 0.393701 + 0.5)));
        }
    }

    /**
     * Sends fixed default values, taking only the newsletter flag from the current profile. The
     * response arrives as a ProfileSavedEvent or an ApiErrorEvent tagged with TAG.
     * onEvent(ProfileSavedEvent) then applies the same defaults to the local profile.
     */
    private void sendDefaultProfile() {
        profileParams.put("newsletter", String.valueOf(profile.getNewsletter()));
        // default date
        profileParams.put("birth_date","1970-01-01");
        profileParams.put("gender", "m");
        profileParams.put("height", "170");
        profileParams.put("weight", "70.0");

        apiClient.createProfile(account.getToken(), profileParams, TAG);
    }

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle result) {
        final TextView textview_height;
        final TextView textview_weight;
        final TextView textview_lbm;
        TextView textview_hip;
        TextView textview_waist;
        TextView textview_wrist;
        int _height;
        int inch_tot;
        int hip = 0;
        int waist = 0;
        int wrist = 0;

        if ("dialog_retry".equals(dialog.getTag())) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                showLoadingDialog(getString(R.string.profile_update_wait));
                sendDefaultProfile();
            } else {
                handleApiError(0);
            }
        } else if (result != null) {
            // Results with a missing or zero id, or a zero value, are dropped, so cancelling or
            // picking zero changes nothing.
            if (!result.containsKey(("id")) || result.getInt("id", 0) == 0) return;
            if (result.getDouble("value", 0) == 0) return;
            // By this point a non-zero value is present, so the fallback to 0 is never taken.
            double value = result.containsKey("value") ? result.getDouble("value") : 0;
            switch (result.getInt("id")) {
                case R.id.textview_height:
                    textview_height = rootView.findViewById(R.id.textview_height);
                    if (account.getUnitSystem().equals("metric")) {
                        _height = (int) value;
                        textview_height.setText(String.valueOf(_height));
                    } else {
                        // The picker returns feet before the dot and inches as two digits after
                        // it, so 5.11 gives feet 5 and inches 11, and 5.1 inches 10. Both fields
                        // are kept so the next picker opens on the same values.
                        String[] parts = String.valueOf(value).split("\\.");
                        feet = Integer.parseInt(parts[0]);
                        // Rounding value * 100 before taking the remainder absorbs floating-point
                        // error: 5.11 * 100 is 510.999..., which rounds to 511 and gives 11
                        // inches.
                        inches = (int) Math.round(value * 100) % 100;
                        inch_tot = feet * 12 + inches;

                        // rounds
                        _height = (int) (((double) inch_tot) / 0.393701 + 0.5);

                        textview_height.setText(getString(R.string.feets_inches, feet, inches));
                    }
                    heightCm = _height;
                    profile.setHeight(_height);
                    break;
                case R.id.textview_weight:
                    textview_weight = rootView.findViewById(R.id.textview_weight);
                    if (account.getUnitSystem().equals("metric")) {
                        // The metric label keeps the double's text form, for example "72.5", which
                        // is the form the weight row splits on the dot when it reopens the picker.
                        textview_weight.setText(String.valueOf(value));
                        weightKg = value;
                    } else {
                        textview_weight.setText(String.valueOf((int) value));
                        // Converts pounds to kilograms rounded to one decimal: 154 / 2.20462 =
                        // 69.853, which becomes 698.53 + 0.5 = 699.03 in tenths, truncates to 699
                        // and gives 69.9 kg.
                        weightKg = ((double) (int) (value / 2.20462 * 10 + 0.5) / 10.0);
                    }
                    profile.setWeight(weightKg);
                    break;
                case R.id.textview_lbm:
                    textview_lbm = rootView.findViewById(R.id.textview_lbm);
                    if (account.getUnitSystem().equals("metric")) {
                        textview_lbm.setText(String.valueOf(value));
                        leanMassKg = value;
                    } else {
                        textview_lbm.setText(String.valueOf((int) value));
                        // Same pound-to-kilogram rounding as weight, so 154 pounds is stored as
                        // 69.9 kg of lean mass.
                        leanMassKg = ((double) (int) (value / 2.20462 * 10 + 0.5) / 10.0);
                    }
                    profile.setLbm(leanMassKg);
                    break;
                case R.id.textview_hip:
                    textview_hip = rootView.findViewById(R.id.textview_hip);
                    if (account.getUnitSystem().equals("metric")) {
                        textview_hip.setText(String.valueOf((hip = (int) value)));
                    } else {
                        textview_hip.setText(String.valueOf((int) value));
                        hip = (int) (value / 0.393701 + 0.5); // conversion pollici -> cm
                    }
                    // hip holds centimetres after either branch. An imperial 39 inches gives 99.06
                    // + 0.5, which truncates to 99 cm.
                    hipCm = hip;
                    profile.setHip(hipCm);
                    break;
                case R.id.textview_waist:
                    textview_waist = rootView.findViewById(R.id.textview_waist);
                    if (account.getUnitSystem().equals("metric")) {
                        textview_waist.setText(String.valueOf((waist = (int) value)));
                    } else {
                        textview_waist.setText(String.valueOf((int) value));
                        waist = (int) (value / 0.393701 + 0.5); // conversion pollici -> cm
                    }
                    // Waist uses the same rule: 35 inches is 88.90 cm, which rounds to 89.
                    waistCm = waist;
                    profile.setWaist(waistCm);
                    break;
                case R.id.textview_wrist:
                    textview_wrist = rootView.findViewById(R.id.textview_wrist);
                    if (account.getUnitSystem().equals("metric")) {
                        textview_wrist.setText(String.valueOf((wrist = (int) value)));
                    } else {
                        textview_wrist.setText(String.valueOf((int) value));
                        wrist = (int) (value / 0.393701 + 0.5); // conversion pollici -> cm
                    }
                    // Wrist uses the same rule: 10 inches is 25.40 cm, which rounds to 25.
                    wristCm = wrist;
                    profile.setWrist(wristCm);
                    break;
            }
        }
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog) {
        // The switch has no cases, so dismissing a dialog triggers no action here.
        switch (dialog.getTag()) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means this fragment must be hosted by a WizardActivity. profile is the object
        // returned by getProfile(), and this class changes it in place through its setters.
        activity = ((WizardActivity) getActivity());
        account = LocalStorage.getAccount(activity);
        profile = activity.getProfile();
        // Without a stored account, the fragment takes the same logout path as the session-expiry
        // codes in handleApiError and sets up no listeners.
        if (account != null) {
            setupClickListeners();
            populateFromProfile();
        } else {
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate pairs with unregistering in onDestroy, so the fragment receives
        // events for its whole lifetime, not only while its view exists.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wizard_1, container, false);

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        String strDate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
        TextView textview_birth_date = rootView.findViewById(R.id.textview_birth_date);

        String dateText;

        if (account.getDbCountry().equals(SportConstants.locales[0])) {
            dateText = getString(R.string.date_format, day, month + 1, year);
        } else {
            dateText = getString(R.string.date_format, (month + 1), day, year);
        }

        textview_birth_date.setText(dateText);
        profile.setBirthDate(strDate);
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ProfileSavedEvent e) {
        // Handles success of the skip request. It removes the loading dialog, overwrites the local
        // profile with the same defaults that sendDefaultProfile sent, saves it, clears the
        // request parameters and replaces the wizard with HomeActivity. Nothing happens if
        // activity is still null.
        if (e.tag != null && e.tag.equals(TAG)) {
            if (activity != null) {
                Fragment f = activity.getFragmentManager().findFragmentByTag("dialog_loading");
                if (f != null) {
                    activity.getFragmentManager().beginTransaction().remove(f).commit();
                }
                profile.setBirthDate("1970-01-01");
                profile.setSex("m");
                profile.setHeight(170);
                profile.setWeight(70.0);
                LocalStorage.saveProfile(activity, profile);
                profileParams.clear();

                startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
            }
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent e) {
        if (e.tag != null && e.tag.equals(TAG)) {
            // The error's internal code selects the dialog or the logout path in handleApiError.
            handleApiError(e.error.getInternalCode());
        }
    }

    @Subscribe
    public void onEvent(WizardStepEvent e) {
        // Validates step 1 when WizardActivity, identified by its simple class name as source,
        // asks to advance. Birth date and sex must be non-empty, and weight and height must be
        // non-zero; then the profile is saved and the activity moves on. Any other state shows a
        // non-cancelable warning. Lean mass and the three circumferences are optional.
        if (e.source != null && e.source.equals(WizardActivity.class.getSimpleName())) {
            if (e.step == 1) {
                if (!profile.getBirthDate().equals("") && !profile.getSex().equals("") && profile.getWeight() != 0) {
                    if (profile.getHeight() != 0) {
                        LocalStorage.saveProfile(activity, profile);
                        activity.goToNextStep();
                        return;
                    }
                }
                showErrorDialog(getString(R.string.warning), getString(R.string.premium_tutorial_1_required_fields));
            }
        }
    }

    private void showErrorDialog(String title, String text) {
        // The dialog targets this fragment, so its result also reaches onDialogResult under the
        // tag "dialog_error". There it is acted on only if the bundle carries a non-zero "id" and
        // "value".
        ConfirmDialog d = ConfirmDialog.create(title, text);
        d.setTargetFragment(this, 0);
        d.setCancelable(false);
        d.show(activity.getFragmentManager(), "dialog_error");
    }

    private void showLoadingDialog(String text) {
        // Not cancelable and given no target fragment. It disappears only when
        // dismissLoadingDialog or the ProfileSavedEvent handler removes it by the "dialog_loading"
        // tag.
        DialogFragment d = ProgressMessageDialog.create(text);
        d.setCancelable(false);
        d.show(activity.getFragmentManager(), "dialog_loading");
    }

    private void showRetryDialog(String title, String text) {
        ExitRetryDialog d = ExitRetryDialog.newInstance(title, text);
        d.setTargetFragment(this, 0);
        d.setCancelable(false);
        // The tag "dialog_retry" is what onDialogResult checks to resend the default profile, so
        // both places must use the same string.
        d.show(activity.getFragmentManager(), "dialog_retry");
    }
}
