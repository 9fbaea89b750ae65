/*
 * Shows a wizard step of seven seek bars whose positions are written into the profile's custom
 * nutritional values, and saves that profile when the host activity signals step five. onCreate
 * registers with the event bus and onCreateView inflates the layout into rootView.
 * onActivityCreated then takes the host WizardActivity and its profile, and wires the bars only if
 * a stored account exists; otherwise it clears preferences, posts a session-expired event and
 * opens the login screen. Each bar's stop-tracking handler checks its restrictions and, on
 * refusal, moves the bar back to position 1. If accepted, it writes the position minus one into
 * the shared NutritionalsCustom object, which the WizardStepEvent subscriber persists before
 * advancing the wizard.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.dialogs.ConfirmDialog;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.activities.WizardActivity;
import it.edo.models.Account;
import it.edo.models.NutritionalsCustom;
import it.edo.models.Profile;

/**
 * Implements DialogResultListener so that the ConfirmDialog targeted at this fragment can call
 * back. Both callbacks are empty, so confirming or dismissing an error dialog triggers nothing
 * further.
 */
public class NutritionalsWizardFragment extends Fragment implements DialogResultListener {

    /* DEBUG */
    private static final String TAG = NutritionalsWizardFragment.class.getSimpleName();

    /* FIELDS */
    private WizardActivity activity;
    private Profile profile;
    private NutritionalsCustom nutritionals;
    /**
     * Each of these seven fields starts at 0 and is set to the bar position minus one in the
     * matching handler, just before it is compared with the stored value.
     */
    private int proteinsValue = 0;
    private int carbosValue = 0;
    private int sugarsValue = 0;
    private int fatsValue = 0;
    private int saturatedValue = 0;
    private int fiberValue = 0;
    private int sodiumValue = 0;

    /* VIEWS */
    private ViewGroup rootView;

    /* METHODS */
    // Seek bar positions are one step above the stored nutritional values.
    // Profile id 3 may not customize its values.
    private void setupSeekBars(){
        // All seven handlers below write into the object fetched here; it is fetched once per
        // setup.
        nutritionals = profile.getNutritionalsCustom();

        final SeekBar seekBarProteins = rootView.findViewById(R.id.seek_bar_proteins);
        final SeekBar seekBarCarbos = rootView.findViewById(R.id.seek_bar_carbos);
        final SeekBar seekBarSugars = rootView.findViewById(R.id.seek_bar_sugars);
        final SeekBar seekBarFats = rootView.findViewById(R.id.seek_bar_fats);
        seekBarProteins.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only onStopTrackingTouch acts, so the value is read once when the user lifts the
                // finger; intermediate drag positions never reach the model because
                // onProgressChanged is empty.
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    // Resetting to position 1 stores nothing, so the model keeps its previous
                    // value even though the bar now shows position 1.
                    seekBar.setProgress(1);
                }
                else {
                    int carbosProgress = seekBarCarbos.getProgress();
                    int fatsProgress = seekBarFats.getProgress();
                    // Proteins, carbos and fats may not all sit at position 0. For example,
                    // dragging proteins to 0 while carbos and fats are both at 0 shows the warning
                    // and resets proteins to 1 without storing. With carbos at 2, the same drag
                    // passes and stores proteins as -1.
                    if (step == 0 && carbosProgress == 0 && fatsProgress == 0) {
                        showErrorDialog(getString(R.string.warning), getString(R.string.proteins_low_not_allowed));
                        seekBar.setProgress(1);
                        return;
                    }
                    // Undoes the +1 offset applied when the bars are initialised: position 0 gives
                    // -1, position 1 gives 0, position 4 gives 3.
                    proteinsValue = step - 1;
                    // The setter runs only when the value differs from the stored one, so
                    // releasing the bar at its current position leaves the model untouched.
                    if (proteinsValue != nutritionals.getProteins())
                        nutritionals.setProteins(proteinsValue);
                }
            }
        });
        seekBarCarbos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    seekBar.setProgress(1);
                }
                else {
                    int proteinsProgress = seekBarProteins.getProgress();
                    int fatsProgress = seekBarFats.getProgress();
                    // Same three-way rule as for proteins, checked from the carbos side and using
                    // its own message, so the refusal names the bar the user just moved.
                    if (step == 0 && proteinsProgress == 0 && fatsProgress == 0) {
                        showErrorDialog(getString(R.string.warning), getString(R.string.carbos_low_not_allowed));
                        seekBar.setProgress(1);
                        return;
                    }
                    carbosValue = step - 1;
                    if (carbosValue != nutritionals.getCarbos())
                        nutritionals.setCarbos(carbosValue);
                }
            }
        });
        seekBarSugars.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    seekBar.setProgress(1);
                }
                else {
                    // Sugars has no lowest-position rule, so releasing at position 0 stores -1
                    // directly.
                    sugarsValue = step - 1;
                    if (sugarsValue != nutritionals.getSugars())
                        nutritionals.setSugars(sugarsValue);
                }
            }
        });
        seekBarFats.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    seekBar.setProgress(1);
                }
                else {
                    int carbosProgress = seekBarCarbos.getProgress();
                    int proteinsProgress = seekBarProteins.getProgress();
                    // Completes the three-way check from the fats side; since every macronutrient
                    // bar runs it, no release can leave all three at position 0.
                    if (step == 0 && carbosProgress == 0 && proteinsProgress == 0) {
                        showErrorDialog(getString(R.string.warning), getString(R.string.fats_low_not_allowed));
                        seekBar.setProgress(1);
                        return;
                    }
                    fatsValue = step - 1;
                    if (fatsValue != nutritionals.getFats())
                        nutritionals.setFats(fatsValue);
                }
            }
        });

        final SeekBar seekBarSaturatedFats = rootView.findViewById(R.id.seek_bar_saturated_fats);
        seekBarSaturatedFats.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    seekBar.setProgress(1);
                }
                else {
                    // Like sugars, saturated fats, fiber and sodium are limited only by the
                    // profile-id check, with no cross-bar rule.
                    saturatedValue = step - 1;
                    if (saturatedValue != nutritionals.getSaturated())
                        nutritionals.setSaturated(saturatedValue);
                }
            }
        });

        final SeekBar seekBarFiber = rootView.findViewById(R.id.seek_bar_fiber);
        seekBarFiber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    seekBar.setProgress(1);
                }
                else {
                    fiberValue = step - 1;
                    if (fiberValue != nutritionals.getFiber())
                        nutritionals.setFiber(fiberValue);
                }
            }
        });

        final SeekBar seekBarSodium = rootView.findViewById(R.id.seek_bar_sodium);
        seekBarSodium.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int step = seekBar.getProgress();
                if (profile.getIdProfile() == 3) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.no_pregnant_custom));
                    seekBar.setProgress(1);
                }
                else {
                    sodiumValue = step - 1;
                    if (sodiumValue != nutritionals.getSodium())
                        nutritionals.setSodium(sodiumValue);
                }
            }
        });

        // The null check lets the layout omit this button without failing. When present, the
        // button opens TutorialActivity and passes the tutorial layout resource id under the
        // "layout" extra.
        ImageButton btnQuestionMark1 = rootView.findViewById(R.id.image_button_question_mark_1);
        if (btnQuestionMark1 != null) {
            btnQuestionMark1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TutorialActivity.class);
                    intent.putExtra("layout", R.layout.fragment_nutritionals_tutorial);
                    startActivity(intent);
                }
            });
        }

        // These calls come after the listeners are attached, but they never write back because
        // only the stop-tracking handlers change the model. For example, a stored proteins value
        // of 2 places the bar at position 3.
        seekBarProteins.setProgress(nutritionals.getProteins() + 1);
        seekBarCarbos.setProgress(nutritionals.getCarbos() + 1);
        seekBarSugars.setProgress(nutritionals.getSugars() + 1);
        seekBarFats.setProgress(nutritionals.getFats() + 1);
        seekBarSaturatedFats.setProgress(nutritionals.getSaturated() + 1);
        seekBarFiber.setProgress(nutritionals.getFiber() + 1);
        seekBarSodium.setProgress(nutritionals.getSodium() + 1);
    }

    /**
     * Targets this fragment with request code 0 so that any result returns through onDialogResult.
     * It is non-cancelable, so the user must answer the dialog; it is always shown under the tag
     * "dialog_error".
     */
    private void showErrorDialog(String title, String message) {
        ConfirmDialog dialog = ConfirmDialog.create(title, message);
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "dialog_error");
    }

    /* OVERRIDDEN */
    @Override
    public void onDialogResult(DialogFragment fragment, Bundle bundle) {

    }

    @Override
    public void onDialogDismiss(DialogFragment fragment) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host to WizardActivity; any other host activity throws a ClassCastException
        // here.
        activity = (WizardActivity) getActivity();
        final Account account = LocalStorage.getAccount(activity);
        // The profile is taken before the account check, so it is set even when the
        // session-expired branch runs and the bars are never wired.
        profile = activity.getProfile();
        // setupSeekBars relies on rootView, which onCreateView sets; in the fragment lifecycle
        // that happens before onActivityCreated.
        if (account != null)
            setupSeekBars();
        else {
            // Preferences are cleared first, then the session-expired event is posted, then the
            // login screen is opened.
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so the step subscriber stays
        // active for the whole fragment lifetime, not just while its view exists.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_5, container, false);
        rootView = (ViewGroup) view;
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops step events from reaching a fragment that is
        // being destroyed.
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /* SUBSCRIBERS */
    @Subscribe
    public void onEvent(WizardStepEvent event){
        String source = event.source;
        // Only events whose source equals WizardActivity's simple name and whose step is 5 are
        // handled; a null source, another sender or any other step number is ignored.
        if (source != null && source.equals(WizardActivity.class.getSimpleName()) && event.step == 5) {
            // The profile is saved before goToNextStep is called, so the values edited on this
            // step are stored before the wizard moves on.
            LocalStorage.saveProfile(activity, profile);
            activity.goToNextStep();
        }
    }
}
