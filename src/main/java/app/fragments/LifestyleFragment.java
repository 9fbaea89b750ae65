/*
 * Lets the user set lifestyle options for step 3 of a wizard: a vegetarian or vegan diet,
 * pregnancy and the gestation week. Each choice is written straight into the Profile obtained from
 * the host WizardActivity. onCreateView inflates the layout first. onActivityCreated then fetches
 * the account and profile and, if an account exists, setupViews attaches the listeners and
 * restores the stored state by toggling the switches. The gestation week comes back from a number
 * picker through onDialogResult, and when the wizard posts its step-3 event the profile is saved
 * to local storage and the wizard advances.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.dialogs.ConfirmDialog;
import app.dialogs.NumberPickerDialog;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.activities.WizardActivity;
import it.edo.models.Account;
import it.edo.models.NutritionalsCustom;
import it.edo.models.Profile;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;

/**
 * Registered on the event bus from onCreate until onDestroy so it receives wizard step events, and
 * set as the target fragment of the dialogs it shows.
 */
public class LifestyleFragment extends Fragment implements DialogResultListener {
    /**
     * Used as the source of the session-expired event.
     */
    private final static String TAG = LifestyleFragment.class.getSimpleName();
    private WizardActivity activity;
    private ViewGroup rootView;
    private Profile profile;
    /**
     * Last week picked or restored; zero means none has been set.
     */
    private int gestationWeek = 0;
    /**
     * vegetarian and vegan mirror their switches and are combined into veg; once a listener
     * finishes they are never both true, so veg stays 0, 1 or 2.
     */
    private boolean vegetarian = false;
    private boolean vegan = false;
    // 0 = none, 1 = vegetarian, 2 = vegan
    private int veg = 0;
    // 3 = pregnant profile, 0 = default
    private int profileId = 0;

    /**
     * The dialog targets this fragment, so its result comes back through onDialogResult or
     * onDialogDismiss. It cannot be dismissed by cancelling.
     */
    private void showErrorDialog(String title, String error) {
        ConfirmDialog confirmDialog = ConfirmDialog.create(title, error);
        confirmDialog.setTargetFragment(this, 0);
        confirmDialog.setCancelable(false);
        confirmDialog.show(activity.getFragmentManager(), "dialog_error");
    }

    /**
     * Needs rootView, activity and profile to be set. Listeners are attached before the stored
     * state is applied, so restoring goes through the same listeners as a user tap.
     */
    private void setupViews() {
        final TextView vegetarianTextView = rootView.findViewById(R.id.textview_vegetarian_label);
        final Switch vegetarianSwitch = rootView.findViewById(R.id.switch_vegetarian);
        final TextView veganTextView = rootView.findViewById(R.id.textview_vegan_label);
        final Switch veganSwitch = rootView.findViewById(R.id.switch_vegan);

        LinearLayout vegetarianLayout = rootView.findViewById(R.id.linear_vegetarian);
        vegetarianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row toggles the switch, which runs its change listener below.
                vegetarianSwitch.setChecked(!vegetarianSwitch.isChecked());
            }
        });
        vegetarianSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vegetarian = isChecked;
                Drawable drawable;
                if (isChecked) {
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.vegetarian_on);
                    vegetarianTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.vegan_off);
                    veganTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    // If vegan was checked, unchecking it runs the vegan listener, which clears
                    // vegan before veg is computed below; an already unchecked switch fires no
                    // callback.
                    veganSwitch.setChecked(false);
                } else {
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.vegetarian_off);
                    vegetarianTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                // Example: turning vegetarian on while vegan was on leaves vegan false after that
                // callback, so veg = 1 + 0 = 1. The profile is written only when the value
                // differs.
                veg = (vegetarian ? 1 : 0) + (vegan ? 2 : 0);
                if (veg != profile.getVeg()) profile.setVeg(veg);
            }
        });
        LinearLayout veganLayout = rootView.findViewById(R.id.linear_vegan);
        veganLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                veganSwitch.setChecked(!veganSwitch.isChecked());
            }
        });
        veganSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vegan = isChecked;
                Drawable drawable;
                if (isChecked) {
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.vegan_on);
                    veganTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.vegetarian_off);
                    vegetarianTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    // Mirror of the vegetarian case: if vegetarian was checked, its listener runs
                    // with false and clears vegetarian.
                    vegetarianSwitch.setChecked(false);
                    vegetarian = false;
                } else {
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.vegan_off);
                    veganTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                // Example: vegan on gives 0 + 2 = 2; vegan off with vegetarian off gives 0.
                veg = (vegetarian ? 1 : 0) + (vegan ? 2 : 0);
                if (veg != profile.getVeg()) profile.setVeg(veg);
            }
        });

        ImageButton questionMark = rootView.findViewById(R.id.image_button_question_mark_4);
        // The help button is wired only when the layout contains it.
        if (questionMark != null) {
            questionMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TutorialActivity.class);
                    // The tutorial layout id reaches TutorialActivity through the "layout" extra.
                    intent.putExtra("layout", R.layout.fragment_life_styles_tutorial);
                    startActivity(intent);
                }
            });
        }
        LinearLayout pregnantLayout = rootView.findViewById(R.id.linear_pregnant);
        final Switch pregnantSwitch = rootView.findViewById(R.id.switch_pregnant);
        final TextView pregnantTextView = rootView.findViewById(R.id.textview_pregnant_label);
        final TextView gestationWeekTextView = rootView.findViewById(R.id.textview_gestation_week_label);
        pregnantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profiles with sex "m" or a pal of 4 get a warning instead of a toggle.
                if (profile.getSex().equals("m")) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_male));
                } else if (profile.getPal() == 4) {
                    if (profile.getPal() == 4) {
                        showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_athlete));
                    }
                } else {
                    pregnantSwitch.setChecked(!pregnantSwitch.isChecked());
                }
            }
        });
        pregnantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Drawable drawable;
                    drawable = ContextCompat.getDrawable(activity, R.mipmap.pregnant_on);
                    pregnantTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    gestationWeekTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                    // Turning pregnancy on replaces the profile's custom nutritionals with a new
                    // NutritionalsCustom, unless the profile is already the pregnant one (its
                    // switch being restored below). Turning it off leaves them as they are.
                    if (profile.getIdProfile() != 3) profile.setNutritionalsCustom(new NutritionalsCustom());
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.pregnant_off);
                    pregnantTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    gestationWeekTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                }

                // Pregnancy maps to profile id 3 and anything else to 0, so turning it off resets
                // the profile id to 0.
                profileId = isChecked ? 3 : 0;
                if (profile.getIdProfile() != profileId) profile.setIdProfile(profileId);
            }
        });
        LinearLayout gestationWeekLayout = rootView.findViewById(R.id.linear_gestation_week);
        gestationWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while the profile is the pregnant one.
                if (profile.getIdProfile() == 3) {
                    TextView textView = rootView.findViewById(R.id.textview_gestation_week);
                    // Starts the picker at the week shown, or at 1 when none is shown.
                    int gestationWeek = (!textView.getText().equals("")) ? Integer.valueOf(textView.getText().toString()) : 1;

                    // Range 1 to 40; the text view id is passed so that onDialogResult can match
                    // the result's id against it.
                    NumberPickerDialog pickerDialog = NumberPickerDialog.newInstance(
                            getString(R.string.gestation_week), 1, 40, gestationWeek, null, R.id.textview_gestation_week);
                    pickerDialog.setTargetFragment(LifestyleFragment.this, 0);
                    pickerDialog.show(getFragmentManager(), "dialog_number_picker");
                }
            }
        });
        // The listeners are attached above, so each setChecked(true) here also runs its listener.
        if (profile.getVeg() == 1) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.vegetarian_on);
            vegetarianTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Checking vegetarian runs its listener, which recomputes veg as 1; that matches the
            // profile, so nothing is rewritten.
            vegetarianSwitch.setChecked(true);
            vegetarian = true;
        }
        if (profile.getVeg() == 2) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.vegan_on);
            veganTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            veganSwitch.setChecked(true);
            vegan = true;
        }
        // Only the switch is disabled; the row stays clickable, so taps still reach the warning
        // dialog.
        if (profile.getSex().equals("m") || profile.getPal() == 4) {
            pregnantSwitch.setEnabled(false);
        } else {
            if (profile.getIdProfile() == 3) {
                Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.pregnant_on);
                pregnantTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                pregnantSwitch.setChecked(true);
                profileId = 3;
                // A stored week of zero or less leaves the week text as laid out.
                if (profile.getGestationWeek() > 0) {
                    gestationWeek = profile.getGestationWeek();
                    ((TextView) rootView.findViewById(R.id.textview_gestation_week)).setText(String.valueOf(gestationWeek));
                }
            }
        }
    }

    @Override
    public void onDialogResult(DialogFragment dialogFragment, Bundle result) {
        if (result != null) {
            if (result.containsKey("id") && result.getInt("id", 0) != 0) {
                if (result.getDouble("value", 0) != 0 && result.containsKey("value")) {
                    double value = result.getDouble("value");
                    int id = result.getInt("id");
                    if (id == R.id.textview_gestation_week) {
                        TextView textView = rootView.findViewById(R.id.textview_gestation_week);
                        int gestationWeek = (int) value;
                        textView.setText(String.valueOf(gestationWeek));
                        this.gestationWeek = gestationWeek;
                        profile.setGestationWeek(this.gestationWeek);
                    }
                }
            }
        }
    }

    @Override
    public void onDialogDismiss(DialogFragment dialogFragment) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is a WizardActivity; the cast throws otherwise.
        activity = (WizardActivity) getActivity();
        Account account = LocalStorage.getAccount(activity);
        profile = activity.getProfile();

        // Without a stored account the session is treated as expired. Preferences are cleared, the
        // event is posted with TAG as source, the login screen is started and the views are left
        // without listeners.
        if (account != null) {
            setupViews();
        } else {
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wizard_3, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WizardStepEvent event) {
        // Only the wizard's own step-3 event triggers the save; a null source is skipped before
        // equals is called.
        if (event.source != null && event.source.equals(WizardActivity.class.getSimpleName()) && event.step == 3) {
            LocalStorage.saveProfile(activity, profile);
            activity.goToNextStep();
        }
    }
}
