/*
 * Lets a user adjust seven nutrient levels with seek bars, toggle four additive exclusions and a
 * palm oil flag, and send them all as one profile update. If a profile is cached it is bound
 * first, and then a fresh one is fetched. Each ProfileLoadedEvent carrying this fragment's tag
 * rebinds the views, a ProfileSavedEvent ends a save, and an ApiErrorEvent reports a failure.
 * Slider and switch listeners write into the nutrient and exclusion objects and raise hasChanges,
 * which both the save action and the exit path read. A failure shows either a dialog over loaded
 * content or a tap-to-refresh overlay that fetches again, and some codes send the user back to
 * sign in.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import it.edo.R;
import it.edo.activities.CustomizationActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.models.Account;
import it.edo.models.AdditivesExclusions;
import it.edo.models.NutritionalsCustom;
import it.edo.models.Profile;
import it.edo.http.EdoApiClient;

import java.util.HashMap;

import app.prefs.LocalStorage;
import app.dialogs.ConfirmDialog;
import app.dialogs.ProgressMessageDialog;
import app.dialogs.UnsavedChangesDialog;
import utils.NetworkUtils;
import events.ProfileLoadedEvent;
import events.ProfileSavedEvent;
import events.ApiErrorEvent;
import events.SessionExpiredEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.listeners.DialogResultListener;

/**
 * Acts as the listener for the unsaved-changes dialog it shows, and stays subscribed on the app
 * event bus from onCreate until onDestroy.
 */
public class CustomizationFragment extends Fragment implements DialogResultListener {

    /**
     * Sent with every profile request and compared with each incoming event's tag, so events
     * answering other screens' requests are ignored.
     */
    private static final String TAG = CustomizationFragment.class.getSimpleName();

    /**
     * The inflated layout root; tap-to-refresh overlays are added to it and removed from it.
     */
    private ViewGroup rootView;
    private View loaderView;
    /**
     * Holds the editable content; its visibility decides whether an error shows as a dialog or as
     * the refresh overlay.
     */
    private ViewGroup scrollContainer;

    private CustomizationActivity activity;

    /**
     * Account and profile come from local storage in onActivityCreated. On each load, nutritionals
     * and exclusions are taken from the profile, and these are what the listeners edit.
     */
    private Account account;
    private Profile profile;
    private NutritionalsCustom nutritionals;
    private AdditivesExclusions exclusions;

    /**
     * One client serves both the profile fetch and the update; their results are handled only
     * through the bus events below.
     */
    private final EdoApiClient profileClient = new EdoApiClient();
    /**
     * Reused request body: every push overwrites all twelve keys, and it is cleared only after a
     * successful save.
     */
    private final HashMap<String, String> updateParams = new HashMap<>();

    /**
     * Last value stored by each slider, which is the bar's progress minus one.
     */
    private int proteins = 0;
    private int carbos = 0;
    private int sugars = 0;
    private int fats = 0;
    private int saturated = 0;
    private int fiber = 0;
    private int sodium = 0;

    /**
     * Mirror of each switch, set only by that switch's change listener; pushProfileUpdate sends
     * these fields, not the exclusion model, as 1 or 0.
     */
    private boolean preservatives = false;
    private boolean dyes = false;
    private boolean sweeteners = false;
    private boolean enhancers = false;
    private boolean palmOilFree = false;

    /**
     * Set to true when a listener writes a value that differs from the model, and reset only after
     * a successful save. Moving a control back to its first value does not clear it.
     */
    private boolean hasChanges = false;

    /**
     * Ends any pending load or save by hiding the loader and removing the loading dialog, then
     * maps the code to a message. A dialog is used when a profile is present and the content is
     * not invisible, so the edits stay on screen; otherwise the refresh overlay replaces the empty
     * screen.
     */
    private void handleErrorCode(int errorCode) {

        loaderView.setVisibility(View.GONE);

        // The progress dialog is found by the tag showProgressDialog gives it, so it is removed on
        // failure just as on success.
        Fragment dialog = activity.getFragmentManager()
                .findFragmentByTag("dialog_loading");
        if (dialog != null) {
            activity.getFragmentManager().beginTransaction()
                    .remove(dialog)
                    .commit();
        }

        switch (errorCode) {
            case 22100: //server under maintenance
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
                } else {
                    showTapToRefresh(getString(R.string.under_maintenance_dot));
                }
                break;
            // These three codes are handled like a missing account: stored preferences are wiped,
            // a session-expired event is broadcast and the login screen is opened.
            case 23000:
            case 20000:
            case 22000:
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                break;
            case 11000: //update needed
            case 11100: //update needed
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.error), getString(R.string.please_update));
                } else {
                    showTapToRefresh(getString(R.string.please_update));
                }
                break;
            // Code 0 is also passed in locally whenever NetworkUtils reports no network before a
            // request.
            case 0: //no internet connection
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.error), getString(R.string.connection_needed));
                } else {
                    showTapToRefresh(getString(R.string.connection_error_occured));
                }
                break;
            default:
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.error), getString(R.string.unknown_error_occured));
                } else {
                    showTapToRefresh(getString(R.string.unknown_error_occured));
                }
        }
    }

    /**
     * Wires every control to the current profile, then loads the model values into them; it runs
     * on every profile load and replaces the earlier listeners. profile, nutritionals and
     * exclusions must already be set. The setChecked calls at the end pass values equal to the
     * model, so they never raise hasChanges.
     */
    private void bindViews() {

        loaderView = rootView.findViewById(R.id.loader);

        final SeekBar seekBarProteins = rootView.findViewById(R.id.seek_bar_proteins);
        final SeekBar seekBarCarbos = rootView.findViewById(R.id.seek_bar_carbos);
        final SeekBar seekBarSugars = rootView.findViewById(R.id.seek_bar_sugars);
        final SeekBar seekBarFats = rootView.findViewById(R.id.seek_bar_fats);
        final SeekBar seekBarSaturedFats = rootView.findViewById(R.id.seek_bar_saturated_fats);
        final SeekBar seekBarFiber = rootView.findViewById(R.id.seek_bar_fiber);
        final SeekBar seekBarSodium = rootView.findViewById(R.id.seek_bar_sodium);

        // A diabetic profile gets its own intro and read-only sliders, while the additive switches
        // stay editable.
        if (profile.getDiabetic()) {

            TextView textView = rootView.findViewById(R.id.textview_introduction);
            textView.setText(R.string.diabetic_custom_intro);

            seekBarProteins.setEnabled(false);
            seekBarCarbos.setEnabled(false);
            seekBarSugars.setEnabled(false);
            seekBarFats.setEnabled(false);
            seekBarSaturedFats.setEnabled(false);
            seekBarFiber.setEnabled(false);
            seekBarSodium.setEnabled(false);
        } else {
            // A profile reloaded as not diabetic gets its intro and editable sliders back.
            TextView textView = rootView.findViewById(R.id.textview_introduction);
            textView.setText(R.string.nutrients_intro);

            seekBarProteins.setEnabled(true);
            seekBarCarbos.setEnabled(true);
            seekBarSugars.setEnabled(true);
            seekBarFats.setEnabled(true);
            seekBarSaturedFats.setEnabled(true);
            seekBarFiber.setEnabled(true);
            seekBarSodium.setEnabled(true);
        }

        seekBarProteins.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Only the release is handled, so dragging writes nothing until the finger lifts, and
            // setProgress calls made in code write nothing at all.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int val = seekBar.getProgress();

                // For a profile whose id is 3, the move is refused with a warning and the bar goes
                // back to 1, with no write to the model.
                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else if (val == 0 && seekBarCarbos.getProgress() == 0 && seekBarFats.getProgress() == 0) {

                    // Reached when this bar, the carbos bar and the fats bar are all at 0; at
                    // least one of the three must stay above 0.
                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.proteins_low_not_allowed));

                    seekBar.setProgress(1);
                    // The model follows the bar to its stored 0, as a release there would.
                    onStopTrackingTouch(seekBar);

                } else {
                    // Bar progress p is stored as p − 1, so releasing at 4 stores 3, and binding
                    // adds the 1 back. After the predecrement, val and proteins hold the same
                    // value.
                    proteins = --val;
                    // The model is written, and hasChanges raised, only when the value differs
                    // from the one it already holds.
                    if (proteins != nutritionals.getProteins()) {
                        nutritionals.setProteins(val);
                        hasChanges = true;
                    }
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

                int val = seekBar.getProgress();

                // Same id check as the proteins bar: the bar is reset to 1 and the model is not
                // written.
                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else if (val == 0 && seekBarFats.getProgress() == 0 && seekBarProteins.getProgress() == 0) {

                    // Carbos may reach 0 only while fats or proteins stay above 0, the same rule
                    // the proteins bar follows.
                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.carbos_low_not_allowed));

                    seekBar.setProgress(1);
                    // The model follows the bar to its stored 0, as a release there would.
                    onStopTrackingTouch(seekBar);

                } else {
                    // Stored as progress minus one; for example, progress 2 stores 1.
                    carbos = --val;
                    if (carbos != nutritionals.getCarbos()) {
                        nutritionals.setCarbos(val);
                        hasChanges = true;
                    }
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

                int val = seekBar.getProgress();

                // Sugars has no lower limit beyond the id check, so progress 0 stores −1 and
                // progress 5 stores 4.
                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else {
                    sugars = --val;
                    if (sugars != nutritionals.getSugars()) {
                        nutritionals.setSugars(val);
                        hasChanges = true;
                    }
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

                int val = seekBar.getProgress();

                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else if (val == 0 && seekBarCarbos.getProgress() == 0 && seekBarProteins.getProgress() == 0) {

                    // Fats follow the same all-three-at-zero rule as proteins and carbos.
                    showErrorDialog(getString(R.string.warning),
                                            getString(R.string.fats_low_not_allowed));

                    seekBar.setProgress(1);
                    // The model follows the bar to its stored 0, as a release there would.
                    onStopTrackingTouch(seekBar);

                } else {
                    // The only lower bound here comes from the three-bar rule; for example,
                    // progress 3 stores 2.
                    fats = --val;
                    if (fats != nutritionals.getFats()) {
                        nutritionals.setFats(val);
                        hasChanges = true;
                    }
                }
            }
        });

        seekBarSaturedFats.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int val = seekBar.getProgress();

                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else {
                    // The saturated, fiber and sodium bars follow the same shape as sugars: the id
                    // check, then progress minus one.
                    saturated = --val;
                    if (saturated != nutritionals.getSaturated()) {
                        nutritionals.setSaturated(val);
                        hasChanges = true;
                    }
                }
            }
        });

        seekBarFiber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int val = seekBar.getProgress();

                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else {
                    // Example: releasing the fiber bar at 1 stores 0, and a stored 0 binds back to
                    // progress 1.
                    fiber = --val;
                    if (fiber != nutritionals.getFiber()) {
                        nutritionals.setFiber(val);
                        hasChanges = true;
                    }
                }
            }
        });

        seekBarSodium.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int val = seekBar.getProgress();

                if (profile.getIdProfile() == 3) {

                    showErrorDialog(getString(R.string.warning),
                            getString(R.string.no_pregnant_custom));

                    seekBar.setProgress(1);

                } else {
                    // Comparing with the model keeps a release at an unchanged position from
                    // counting as a change.
                    sodium = --val;
                    if (sodium != nutritionals.getSodium()) {
                        nutritionals.setSodium(val);
                        hasChanges = true;
                    }
                }
            }
        });

        ImageButton imageButtonQuestion1 =
                (ImageButton) rootView.findViewById(R.id.image_button_question_mark_1);

        // Wired only when the layout contains this button; it opens the tutorial screen and passes
        // the nutrient help layout as an extra.
        if (imageButtonQuestion1 != null) {
            imageButtonQuestion1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, TutorialActivity.class);
                    intent.putExtra("layout", R.layout.fragment_nutritionals_tutorial);
                    startActivity(intent);
                }
            });
        }

        final Switch switchPreservatives = rootView.findViewById(R.id.switch_preservatives);

        LinearLayout linearPreservatives =
                (LinearLayout) rootView.findViewById(R.id.linear_preservatives);

        // Tapping anywhere on the row flips the switch, which then runs the switch's own change
        // listener below.
        linearPreservatives.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchPreservatives.setChecked(!switchPreservatives.isChecked());
            }
        });

        switchPreservatives.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The field is updated on every change, but the exclusion model and hasChanges
                // only when the new state differs from the model.
                preservatives = isChecked;

                if (preservatives != exclusions.getPreservatives()) {
                    exclusions.setPreservatives(preservatives);
                    hasChanges = true;
                }
            }
        });

        // The dyes, sweeteners and enhancers rows repeat the preservatives pattern: a row tap
        // toggles the switch, and the switch listener writes the field and the model.
        final Switch switchDyes = rootView.findViewById(R.id.switch_dyes);

        LinearLayout linearDyes =
                (LinearLayout) rootView.findViewById(R.id.linear_dyes);

        linearDyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchDyes.setChecked(!switchDyes.isChecked());
            }
        });

        switchDyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                dyes = isChecked;

                if (dyes != exclusions.getDyes()) {
                    exclusions.setDyes(dyes);
                    hasChanges = true;
                }
            }
        });

        final Switch switchSweeteners = rootView.findViewById(R.id.switch_sweeteners);

        LinearLayout linearSweeteners =
                (LinearLayout) rootView.findViewById(R.id.linear_sweeteners);

        linearSweeteners.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchSweeteners.setChecked(!switchSweeteners.isChecked());
            }
        });

        switchSweeteners.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                sweeteners = isChecked;

                if (sweeteners != exclusions.getSweeteners()) {
                    exclusions.setSweeteners(sweeteners);
                    hasChanges = true;
                }
            }
        });

        final Switch switchEnhancers = rootView.findViewById(R.id.switch_enhancers);

        LinearLayout linearEnhancers =
                (LinearLayout) rootView.findViewById(R.id.linear_enhancers);

        linearEnhancers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchEnhancers.setChecked(!switchEnhancers.isChecked());
            }
        });

        switchEnhancers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                enhancers = isChecked;

                if (enhancers != exclusions.getEnhancers()) {
                    exclusions.setEnhancers(enhancers);
                    hasChanges = true;
                }
            }
        });

        ImageButton imageButtonQuestion2 =
                (ImageButton) rootView.findViewById(R.id.image_button_question_mark_2);

        // Second help button; it opens the tutorial with the additives layout.
        if (imageButtonQuestion2 != null) {
            imageButtonQuestion2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, TutorialActivity.class);
                    intent.putExtra("layout", R.layout.fragment_additives_tutorial);
                    startActivity(intent);
                }
            });
        }

        final Switch switchPalmOil = rootView.findViewById(R.id.switch_palm_oil);

        LinearLayout linearPalmOil=
                (LinearLayout) rootView.findViewById(R.id.linear_palm_oil);

        linearPalmOil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchPalmOil.setChecked(!switchPalmOil.isChecked());
            }
        });

        switchPalmOil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unlike the four additives, this flag is kept on the profile itself and is sent
                // as the top-level palm_oil_free key.
                palmOilFree = isChecked;

                if (palmOilFree != profile.getPalmOilFree()) {
                    profile.setPalmOilFree(palmOilFree);
                    hasChanges = true;
                }
            }
        });

        // Each bar shows the stored value plus one, so a stored 0 puts the bar at 1. setProgress
        // does not reach onStopTrackingTouch, so loading values never counts as a change.
        seekBarProteins.setProgress(nutritionals.getProteins() + 1);
        seekBarCarbos.setProgress(nutritionals.getCarbos() + 1);
        seekBarSugars.setProgress(nutritionals.getSugars() + 1);
        seekBarFats.setProgress(nutritionals.getFats() + 1);
        seekBarSaturedFats.setProgress(nutritionals.getSaturated() + 1);
        seekBarFiber.setProgress(nutritionals.getFiber() + 1);
        seekBarSodium.setProgress(nutritionals.getSodium() + 1);

        // A switch calls its listener here only if its state actually changes, which is how the
        // mirror fields take on true values from the model.
        switchPreservatives.setChecked(exclusions.getPreservatives());
        switchDyes.setChecked(exclusions.getDyes());
        switchSweeteners.setChecked(exclusions.getSweeteners());
        switchEnhancers.setChecked(exclusions.getEnhancers());

        switchPalmOil.setChecked(profile.getPalmOilFree());
    }

    /**
     * Builds the form-style update from the current model and the switch fields, then sends it
     * with the account token. The answer arrives as a ProfileSavedEvent or an ApiErrorEvent
     * carrying this TAG. Both callers in this file check the network and show the loading dialog
     * first.
     */
    private void pushProfileUpdate() {

        // Nutrient values are read from the model, so they are the stored slider values, progress
        // minus one.
        updateParams.put("nutritionals_custom[proteins]",
                String.valueOf(nutritionals.getProteins()));
        updateParams.put("nutritionals_custom[carbos]",
                String.valueOf(nutritionals.getCarbos()));
        updateParams.put("nutritionals_custom[sugars]",
                String.valueOf(nutritionals.getSugars()));
        updateParams.put("nutritionals_custom[fats]",
                String.valueOf(nutritionals.getFats()));
        updateParams.put("nutritionals_custom[saturated]",
                String.valueOf(nutritionals.getSaturated()));
        updateParams.put("nutritionals_custom[fiber]",
                String.valueOf(nutritionals.getFiber()));
        updateParams.put("nutritionals_custom[sodium]",
                String.valueOf(nutritionals.getSodium()));

        // Booleans are sent as the strings 1 and 0.
        updateParams.put("additives_exclusions[preservatives]",
                String.valueOf(preservatives ? 1 : 0));
        updateParams.put("additives_exclusions[dyes]", String.valueOf(dyes ? 1 : 0));
        updateParams.put("additives_exclusions[sweeteners]",
                String.valueOf(sweeteners ? 1 : 0));
        updateParams.put("additives_exclusions[enhancers]",
                String.valueOf(enhancers ? 1 : 0));

        updateParams.put("palm_oil_free", String.valueOf(palmOilFree ? 1: 0));

        // Requires a loaded account, since its token authorises the request.
        profileClient.updateProfile(account.getToken(), updateParams, TAG);
    }

    /**
     * Shows a non-cancelable confirm dialog tagged dialog_error; neither dialog callback in this
     * fragment acts on that tag.
     */
    private void showErrorDialog(String title, String text) {

        ConfirmDialog dialog = ConfirmDialog.create(title, text);
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        //noinspection ConstantConditions
        dialog.show(activity.getFragmentManager(), "dialog_error");
    }

    /**
     * handleErrorCode and the saved-profile handler both find and remove this dialog by the
     * dialog_loading tag.
     */
    private void showProgressDialog(String text) {

        DialogFragment dialog = ProgressMessageDialog.create(text);
        dialog.setCancelable(false);
        //noinspection ConstantConditions
        dialog.show(activity.getFragmentManager(), "dialog_loading");
    }

    /**
     * Adds the refresh overlay only if its id is not already in the tree, and turns the whole root
     * into a retry button. A tap with network removes the overlay, shows the loader and fetches
     * again; without network it goes through handleErrorCode(0), which either shows a dialog or
     * finds the overlay already there and changes nothing.
     */
    private void showTapToRefresh(String errorText) {

        if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {

            LayoutInflater inflater = activity.getLayoutInflater();

            // With no text, the layout is attached as inflated and keeps its own message;
            // otherwise it is inflated detached so the message can be set before it is added.
            if (errorText == null || errorText.isEmpty()) {
                inflater.inflate(R.layout.tap_to_refresh, rootView, true);
            } else {
                View view = inflater.inflate(R.layout.tap_to_refresh, rootView, false);
                TextView textView = view.findViewById(R.id.textview_error);
                textView.setText(errorText);
                rootView.addView(view);
            }

            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (NetworkUtils.isNetworkAvailable(activity)) {

                        // Clickable is turned off to stop repeat taps during the fetch; the next
                        // showTapToRefresh call sets a listener again, which makes the root
                        // clickable again.
                        rootView.setClickable(false);

                        RelativeLayout relativeLayout =
                                (RelativeLayout) rootView.findViewById(R.id.relative_tap_to_refresh);
                        if (relativeLayout != null) rootView.removeView(relativeLayout);

                        loaderView.setVisibility(View.VISIBLE);

                        profileClient.getProfile(account.getToken(), TAG);

                    } else {
                        handleErrorCode(0);
                    }
                }
            });
        }
    }

    /**
     * Only the unsaved_changes dialog is handled here: a result from it closes the activity after
     * 200 ms.
     */
    @Override
    public void onDialogResult(DialogFragment dialog, Bundle data) {

        if (dialog.getTag().equals("unsaved_changes")) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.finish();
                }
            }, 200);
        }
    }

    /**
     * Dismissing the unsaved_changes dialog saves instead, using the same premium and hasChanges
     * checks as onExitRequested. The screen then closes from the ProfileSavedEvent handler.
     */
    @Override
    public void onDialogDismiss(DialogFragment dialog) {

        switch (dialog.getTag()) {
            case "unsaved_changes":

                if (account.getPremium() && hasChanges) {

                    if (NetworkUtils.isNetworkAvailable(activity)) {

                        showProgressDialog(getString(R.string.profile_update_wait));
                        pushProfileUpdate();

                    } else {
                        handleErrorCode(0);
                    }
                }
                break;
        }
    }

    /**
     * Entry point for leaving the screen. A premium account with unsaved edits is asked through
     * the unsaved_changes dialog, which reports back through the two dialog callbacks above; any
     * other account leaves after 200 ms and its edits are not sent.
     */
    public void onExitRequested() {

        if (account.getPremium() && hasChanges) {

            UnsavedChangesDialog dialog = new UnsavedChangesDialog();
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, 0);
            //noinspection ConstantConditions
            dialog.show(getFragmentManager(), "unsaved_changes");

        } else {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.finish();
                }
            }, 200);
        }
    }

    /**
     * Loads the account and profile from local storage. A cached profile is bound at once through
     * the same handler a server load uses, then a fresh copy is requested so the view is rebound
     * when it arrives. Without an account, the same session-expired steps as in handleErrorCode
     * are taken.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (CustomizationActivity) getActivity();

        account = LocalStorage.getAccount(activity);
        profile = LocalStorage.getProfile(activity);

        if (account != null) {

            if (profile != null) {
                // Passing TAG makes the handler's tag filter accept this locally built event.
                onEvent(new ProfileLoadedEvent(profile, TAG));
            }

            if (NetworkUtils.isNetworkAvailable(activity)) {
                profileClient.getProfile(account.getToken(), TAG);

            } else {
                // Offline with a cached profile already bound, this shows a dialog; with nothing
                // bound, it shows the refresh overlay.
                handleErrorCode(0);
            }

        } else {
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from here until onDestroy, so it must stay paired with the unregister
        // call there.
        EventBus.INSTANCE.register(this);

        // Lets this fragment take part in the options menu, where the save action is handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customization, parent, false);

        rootView = (ViewGroup) view;

        scrollContainer = (ViewGroup) rootView.findViewById(R.id.scroll_view_container);

        // the loader is needed before a profile has been bound
        loaderView = rootView.findViewById(R.id.loader);

        return view;
    }

    @Override
    public void onDestroy() {

        EventBus.INSTANCE.unregister(this);

        super.onDestroy();
    }

    /**
     * Accepts only loads tagged with this fragment, caches the profile and rebinds. nutritionals
     * and exclusions are set before bindViews because it reads them, and the loader is hidden and
     * the content shown only after binding.
     */
    @Subscribe
    public void onEvent(ProfileLoadedEvent event) {

        if (event.tag != null && event.tag.equals(TAG)) {

            profile = event.profile;
            LocalStorage.saveProfile(activity, profile);

            nutritionals = profile.getNutritionalsCustom();
            exclusions = profile.getExclusions();

            bindViews();

            loaderView.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(ProfileSavedEvent event) {

        // activity is checked because it is set only in onActivityCreated, while bus registration
        // starts earlier, in onCreate.
        if (event.tag != null && event.tag.equals(TAG) && activity != null) {

            Fragment dialog =
                    activity.getFragmentManager().findFragmentByTag("dialog_loading");

            if (dialog != null) activity.getFragmentManager().beginTransaction()
                    .remove(dialog)
                    .commit();

            // Caches the current profile once the server has accepted the update.
            LocalStorage.saveProfile(activity, profile);

            // Clearing hasChanges here stops the exit path from asking again during the 200 ms
            // before finish.
            updateParams.clear();
            hasChanges = false;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.finish();
                }
            }, 200);
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {

        if (event.tag != null && event.tag.equals(TAG)) {
            // The error's internal code selects the branch in handleErrorCode.
            handleErrorCode(event.error.getInternalCode());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:

                // Nothing is sent when nothing changed, and unlike the exit path there is no
                // premium check here. The item is reported as handled either way.
                if (hasChanges) {

                    if (NetworkUtils.isNetworkAvailable(activity)) {

                        showProgressDialog(getString(R.string.profile_update_wait));
                        pushProfileUpdate();

                    } else {
                        handleErrorCode(0);
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
