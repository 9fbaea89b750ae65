/*
 * Shows the signed-in user's food allergies, intolerances and two health conditions as tappable
 * tiles, records each tap as a key/value entry, and sends those entries to the server when the
 * user saves. The profile comes first from LocalStorage and then from EdoApiClient.getProfile, and
 * both arrive through onEvent(ProfileLoadedEvent), which stores the profile and calls
 * bindAllergyToggles to draw every tile and attach its handler. Each tap changes the shared
 * Profile object, one boolean field and the pendingChanges map. The save menu item or dismissal of
 * the unsaved_changes dialog hands that map to updateProfile, and onEvent(ProfileSavedEvent) then
 * closes the activity. Every server event is filtered by TAG, and every failure goes through
 * showErrorForCode, which picks an error dialog, a tap-to-refresh overlay or a return to login.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import it.edo.R;
import it.edo.activities.AllergiesActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.dialogs.ConfirmDialog;
import app.dialogs.ProgressMessageDialog;
import events.ApiErrorEvent;
import events.ProfileLoadedEvent;
import events.ProfileSavedEvent;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import utils.NetworkUtils;

/**
 * Registers with the EventBus in onCreate and unregisters in onDestroy, so tagged replies reach
 * the handlers for that whole span. It implements DialogResultListener so dialogs can report their
 * dismissal and results back to this fragment.
 */
public class AllergiesFragment extends Fragment implements DialogResultListener {
    /**
     * The simple class name doubles as the request tag: each API call passes it, and each event
     * handler drops events whose tag differs, so replies meant for another screen on the shared
     * bus are not applied here.
     */
    private final static String TAG = AllergiesFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated by casting getActivity(), so it stays null until then; the cast
     * throws ClassCastException if any other activity hosts this fragment.
     */
    private AllergiesActivity activity;
    /**
     * A single client for the fragment's lifetime; results of getProfile and updateProfile are
     * observed here only as events tagged with TAG.
     */
    private final EdoApiClient client = new EdoApiClient();

    /**
     * The inflated fragment_allergies layout; bindAllergyToggles finds every tile in it and
     * showTapToRefresh adds and removes its overlay as a direct child of it.
     */
    private ViewGroup rootView;
    /**
     * Made visible once a profile is bound; showErrorForCode reads its visibility to choose
     * between an error dialog and the tap-to-refresh overlay.
     */
    private ViewGroup scrollContainer;
    /**
     * Hidden when a profile is bound or any error is handled, and shown again when a
     * tap-to-refresh retry starts a new request.
     */
    private View loaderView;

    /**
     * Supplies the token for every API call. If none is stored, onActivityCreated sends the user
     * to login, and the token reads in submitChanges and the retry handler do not check it for
     * null.
     */
    private Account account;
    /**
     * Edited in place by every tile, replaced whenever a tagged ProfileLoadedEvent arrives, and
     * written back to LocalStorage both on load and after a successful save.
     */
    private Profile profile;
    /**
     * Gate checked by each tile click: while false, a warning dialog appears instead of a toggle.
     * It is set from stored preferences, from conditions already on the profile, or by the privacy
     * switch.
     */
    private boolean privacyAccepted;
    /**
     * Each of these mirrors one profile flag: it is loaded in bindAllergyToggles, flipped on each
     * tap, then copied into the profile and into pendingChanges.
     */
    private boolean glutenIntolerant;
    private boolean lactoseIntolerant;
    private boolean eggsAllergy;
    private boolean peanutsAllergy;
    private boolean milkAllergy;
    private boolean soyAllergy;
    private boolean nutsAllergy;
    private boolean sesameAllergy;
    private boolean lupineAllergy;
    private boolean celeryAllergy;
    private boolean mustardAllergy;
    private boolean legumesAllergy;
    private boolean fishAllergy;
    private boolean shellfishAllergy;
    /**
     * Besides its own tile, diabetic decides whether the kidney failure switch is enabled.
     */
    private boolean diabetic;
    /**
     * Flipped on every switch change; the profile and the pending value take the switch's
     * isChecked value instead.
     */
    private boolean kidneyFailure;

    /**
     * Server field names mapped to "1" or "0", plus a servier_code entry. Keys overwrite, so two
     * taps leave an entry rather than removing it: gluten false, tap, "gluten_intolerant"="1", tap
     * again, "0". Cleared only after a save succeeds.
     */
    private final HashMap<String, String> pendingChanges = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; registering this early means events can arrive
        // before onActivityCreated has set activity.
        EventBus.INSTANCE.register(this);
        // Without this, the save action would not be routed to onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Starts unaccepted; the real value is read from preferences when the toggles are bound.
        privacyAccepted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_allergies, container, false);
        scrollContainer = rootView.findViewById(R.id.scroll_view_container);
        loaderView = rootView.findViewById(R.id.loader);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AllergiesActivity) getActivity();
        // Both values come from local storage only; the server copy is requested below.
        account = LocalStorage.getAccount(activity);
        profile = LocalStorage.getProfile(activity);

        // The presence of a stored account is the only sign-in check here.
        if (account != null) {
            if (profile != null) {
                // Passing the cached profile through the event handler with TAG renders it at once
                // (and saves it again) while the network request is pending; with no cache the
                // loader stays up until the server replies.
                onEvent(new ProfileLoadedEvent(profile, TAG));
            }

            // Offline is reported as code 0, the same path as a connection failure, so the choice
            // between dialog and overlay is made in showErrorForCode.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                client.getProfile(account.getToken(), TAG);
            } else {
                showErrorForCode(0);
            }
        } else {
            // With no account, stored preferences are wiped, a SessionExpiredEvent is posted and
            // the login screen is opened; the hosting activity is not finished here.
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops further bus events from reaching a fragment that is
        // being torn down.
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(ProfileLoadedEvent event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            profile = event.profile;
            LocalStorage.saveProfile(activity, profile);
            bindAllergyToggles();
            loaderView.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(ProfileSavedEvent event) {
        // The activity check matters because the fragment is registered from onCreate, before
        // activity is assigned.
        if (event.tag != null && event.tag.equals(TAG) && activity != null) {
            // Removes the progress dialog that showLoadingDialog added under the tag
            // dialog_loading.
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("dialog_loading");
            if (fragment != null) activity.getFragmentManager().beginTransaction().remove(fragment).commit();

            // The local profile already holds the edits because the tiles change it directly, so
            // it is saved without reading anything back from the server reply.
            LocalStorage.saveProfile(activity, profile);
            // Emptying the map means a later save or dismissal of unsaved_changes has nothing left
            // to send.
            pendingChanges.clear();

            // A no-argument Handler posts to the current thread's looper; the activity finishes
            // 200 ms after the save.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 200);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        // Only errors from this fragment's own requests are handled; the event's internal code
        // selects the reaction in showErrorForCode.
        if (event.tag != null && event.tag.equals(TAG)) {
            showErrorForCode(event.error.getInternalCode());
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // bindAllergyToggles always puts servier_code, so after any bind this holds and
                // both condition fields are sent together from the profile. Example: diabetic
                // true, kidney failure false, no taps gives servier_code, diabetic "1",
                // kidney_failure "0".
                if (pendingChanges.containsKey("servier_code") || pendingChanges.containsKey("diabetic") || pendingChanges.containsKey("kidney_failure")) {
                    pendingChanges.put("diabetic", String.valueOf(profile.getDiabetic() ? 1 : 0));
                    pendingChanges.put("kidney_failure", String.valueOf(profile.getKidneyFailure() ? 1 : 0));
                }

                // Saving needs a non-empty map and a stored privacy_acceptance of true; if the
                // bundle is null or the key is missing, the tap does nothing yet is still reported
                // as handled.
                Bundle preferences = LocalStorage.getPreferencesBundle(activity);
                if (pendingChanges.size() > 0 && preferences != null && preferences.containsKey("privacy_acceptance") && preferences.getBoolean("privacy_acceptance")) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // The loading dialog goes up before the request; it is removed either by
                        // the ProfileSavedEvent handler or by showErrorForCode.
                        showLoadingDialog(getString(R.string.profile_update_wait));
                        submitChanges();
                    } else {
                        // Offline saves reuse code 0, so no request is sent and the edits stay in
                        // pendingChanges.
                        showErrorForCode(0);
                    }
                }

                return true;
            default:
                // Items other than save fall through to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog) {
        // Dismissing the unsaved_changes dialog sends any pending edits without the privacy check
        // used by the save action; other dialog tags are ignored.
        switch (dialog.getTag()) {
            case "unsaved_changes":
                if (pendingChanges.size() > 0) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        showLoadingDialog(getString(R.string.profile_update_wait));
                        submitChanges();
                    } else {
                        showErrorForCode(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle arguments) {
        // A result from unsaved_changes closes the activity after 200 ms without sending
        // pendingChanges; other tags are ignored.
        switch (dialog.getTag()) {
            case "unsaved_changes":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 200);
        }
    }

    /**
     * Must run after rootView is inflated and profile is set. It settles the privacy state, then
     * gives each of the fourteen food tiles and the diabetes tile its starting image, text colour
     * and click handler, and finally wires the kidney failure switch and its row.
     */
    private void bindAllergyToggles() {
        // Kept final so the privacy switch listener can capture this same bundle and save it again
        // on each change.
        final Bundle preferences = LocalStorage.getPreferencesBundle(activity);
        // Missing key counts as not accepted.
        privacyAccepted = preferences.getBoolean("privacy_acceptance", false);
        // Consent is taken as given once an allergy or condition is stored on the profile
        if (!privacyAccepted && profile.getGlutenIntolerant() || profile.getLactoseIntolerant()
                || profile.getEggsAllergy() || profile.getPeanutsAllergy()
                || profile.getMilkAllergy() || profile.getSoyAllergy()
                || profile.getNutsAllergy() || profile.getSesameAllergy()
                || profile.getLupineAllergy() || profile.getCeleryAllergy()
                || profile.getMustardAllergy() || profile.getLegumesAllergy()
                || profile.getFishAllergy() || profile.getShellfishAllergy()
                || profile.getDiabetic() || profile.getKidneyFailure()) {

            // Acceptance is set in memory and also saved in the whole preferences bundle, so the
            // privacy_acceptance check in the save action passes on later visits too.
            privacyAccepted = true;
            preferences.putBoolean("privacy_acceptance", true);
            LocalStorage.savePreferences(activity, preferences);
        }

        // The privacy card is made visible only while consent is missing; once consent is given,
        // this code leaves the card as it is.
        if (!privacyAccepted) {
            // Privacy notice
            final CardView privacyAcceptanceCard = rootView.findViewById(R.id.card_view_privacy);
            TextView privacyTextView = rootView.findViewById(R.id.textview_privacy);
            // LinkMovementMethod makes any links inside the privacy text tappable.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            Switch privacySwitch = rootView.findViewById(R.id.switch_privacy);
            // Each change is saved immediately in both directions; switching it off again blocks
            // tile clicks and also makes the save action do nothing.
            privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    privacyAccepted = isChecked;
                    preferences.putBoolean("privacy_acceptance", privacyAccepted);
                    LocalStorage.savePreferences(activity, preferences);
                }
            });

            privacyAcceptanceCard.setVisibility(View.VISIBLE);
        }

        // Gluten
        final TextView glutenTextView = rootView.findViewById(R.id.textview_gluten);
        // Start state of the tile: true shows the on image with gray_4 text, false shows the off
        // image with gray_b text; the image sits above the label as its top drawable.
        glutenIntolerant = profile.getGlutenIntolerant();
        if (profile.getGlutenIntolerant()) {
            Drawable glutenImage = ContextCompat.getDrawable(activity, R.mipmap.gluten_on);
            glutenTextView.setCompoundDrawablesWithIntrinsicBounds(null, glutenImage, null, null);
            glutenTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable glutenImage = ContextCompat.getDrawable(activity, R.mipmap.gluten_off);
            glutenTextView.setCompoundDrawablesWithIntrinsicBounds(null, glutenImage, null, null);
            glutenTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // On each tap, the image is chosen from the profile's value before it flips, so the tile
        // shows the new state. Then the field flips, is copied to the profile, and
        // gluten_intolerant is recorded. Example: true, tap, off image, gray_b, pending "0".
        glutenTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                // Blocked taps change nothing: no image swap, no profile edit and no pending
                // entry.
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getGlutenIntolerant()) {
                    Drawable glutenImage = ContextCompat.getDrawable(activity, R.mipmap.gluten_off);
                    glutenTextView.setCompoundDrawablesWithIntrinsicBounds(null, glutenImage, null, null);
                    glutenTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable glutenImage = ContextCompat.getDrawable(activity, R.mipmap.gluten_on);
                    glutenTextView.setCompoundDrawablesWithIntrinsicBounds(null, glutenImage, null, null);
                    glutenTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                glutenIntolerant = !glutenIntolerant;
                profile.setGlutenIntolerant(glutenIntolerant);
                pendingChanges.put("gluten_intolerant", String.valueOf(glutenIntolerant ? 1 : 0));
            }
        });

        // Lactose
        final TextView lactoseTextView = rootView.findViewById(R.id.textview_lactose);
        // Same start-state rule as gluten, driven by the lactose flag.
        lactoseIntolerant = profile.getLactoseIntolerant();
        if (profile.getLactoseIntolerant()) {
            Drawable lactoseImage = ContextCompat.getDrawable(activity, R.mipmap.lactose_on);
            lactoseTextView.setCompoundDrawablesWithIntrinsicBounds(null, lactoseImage, null, null);
            lactoseTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable lactoseImage = ContextCompat.getDrawable(activity, R.mipmap.lactose_off);
            lactoseTextView.setCompoundDrawablesWithIntrinsicBounds(null, lactoseImage, null, null);
            lactoseTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping follows the gluten pattern and records lactose_intolerant as "1" or "0".
        lactoseTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getLactoseIntolerant()) {
                    Drawable lactoseImage = ContextCompat.getDrawable(activity, R.mipmap.lactose_off);
                    lactoseTextView.setCompoundDrawablesWithIntrinsicBounds(null, lactoseImage, null, null);
                    lactoseTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable lactoseImage = ContextCompat.getDrawable(activity, R.mipmap.lactose_on);
                    lactoseTextView.setCompoundDrawablesWithIntrinsicBounds(null, lactoseImage, null, null);
                    lactoseTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                lactoseIntolerant = !lactoseIntolerant;
                profile.setLactoseIntolerant(lactoseIntolerant);
                pendingChanges.put("lactose_intolerant", String.valueOf(lactoseIntolerant ? 1 : 0));
            }
        });

        // Eggs
        final TextView eggsTextView = rootView.findViewById(R.id.textview_eggs);
        // Start state taken from the eggs flag.
        eggsAllergy = profile.getEggsAllergy();
        if (profile.getEggsAllergy()) {
            Drawable eggsImage = ContextCompat.getDrawable(activity, R.mipmap.eggs_on);
            eggsTextView.setCompoundDrawablesWithIntrinsicBounds(null, eggsImage, null, null);
            eggsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable eggsImage = ContextCompat.getDrawable(activity, R.mipmap.eggs_off);
            eggsTextView.setCompoundDrawablesWithIntrinsicBounds(null, eggsImage, null, null);
            eggsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records eggs_allergy; the image is chosen from the profile's value before the
        // flip.
        eggsTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getEggsAllergy()) {
                    Drawable eggsImage = ContextCompat.getDrawable(activity, R.mipmap.eggs_off);
                    eggsTextView.setCompoundDrawablesWithIntrinsicBounds(null, eggsImage, null, null);
                    eggsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable eggsImage = ContextCompat.getDrawable(activity, R.mipmap.eggs_on);
                    eggsTextView.setCompoundDrawablesWithIntrinsicBounds(null, eggsImage, null, null);
                    eggsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                eggsAllergy = !eggsAllergy;
                profile.setEggsAllergy(eggsAllergy);
                pendingChanges.put("eggs_allergy", String.valueOf(eggsAllergy ? 1 : 0));
            }
        });

        // Peanuts
        final TextView peanutsTextView = rootView.findViewById(R.id.textview_peanuts);
        // Start state taken from the peanuts flag.
        peanutsAllergy = profile.getPeanutsAllergy();
        if (profile.getPeanutsAllergy()) {
            Drawable peanutsImage = ContextCompat.getDrawable(activity, R.mipmap.peanuts_on);
            peanutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, peanutsImage, null, null);
            peanutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable peanutsImage = ContextCompat.getDrawable(activity, R.mipmap.peanuts_off);
            peanutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, peanutsImage, null, null);
            peanutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records peanuts_allergy as "1" or "0" after the privacy check.
        peanutsTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getPeanutsAllergy()) {
                    Drawable peanutsImage = ContextCompat.getDrawable(activity, R.mipmap.peanuts_off);
                    peanutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, peanutsImage, null, null);
                    peanutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable peanutsImage = ContextCompat.getDrawable(activity, R.mipmap.peanuts_on);
                    peanutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, peanutsImage, null, null);
                    peanutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                peanutsAllergy = !peanutsAllergy;
                profile.setPeanutsAllergy(peanutsAllergy);
                pendingChanges.put("peanuts_allergy", String.valueOf(peanutsAllergy ? 1 : 0));
            }
        });

        // Milk
        final TextView milkTextView = rootView.findViewById(R.id.textview_milk);
        // Start state taken from the milk flag, independent of the lactose tile.
        milkAllergy = profile.getMilkAllergy();
        if (profile.getMilkAllergy()) {
            Drawable milkImage = ContextCompat.getDrawable(activity, R.mipmap.milk_on);
            milkTextView.setCompoundDrawablesWithIntrinsicBounds(null, milkImage, null, null);
            milkTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable milkImage = ContextCompat.getDrawable(activity, R.mipmap.milk_off);
            milkTextView.setCompoundDrawablesWithIntrinsicBounds(null, milkImage, null, null);
            milkTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records milk_allergy; the milk and lactose tiles are toggled separately.
        milkTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getMilkAllergy()) {
                    Drawable milkImage = ContextCompat.getDrawable(activity, R.mipmap.milk_off);
                    milkTextView.setCompoundDrawablesWithIntrinsicBounds(null, milkImage, null, null);
                    milkTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable milkImage = ContextCompat.getDrawable(activity, R.mipmap.milk_on);
                    milkTextView.setCompoundDrawablesWithIntrinsicBounds(null, milkImage, null, null);
                    milkTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                milkAllergy = !milkAllergy;
                profile.setMilkAllergy(milkAllergy);
                pendingChanges.put("milk_allergy", String.valueOf(milkAllergy ? 1 : 0));
            }
        });

        // Soy
        final TextView soyTextView = rootView.findViewById(R.id.textview_soy);
        // Start state taken from the soy flag.
        soyAllergy = profile.getSoyAllergy();
        if (profile.getSoyAllergy()) {
            Drawable soyImage = ContextCompat.getDrawable(activity, R.mipmap.soy_on);
            soyTextView.setCompoundDrawablesWithIntrinsicBounds(null, soyImage, null, null);
            soyTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable soyImage = ContextCompat.getDrawable(activity, R.mipmap.soy_off);
            soyTextView.setCompoundDrawablesWithIntrinsicBounds(null, soyImage, null, null);
            soyTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records soy_allergy as "1" or "0".
        soyTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getSoyAllergy()) {
                    Drawable soyImage = ContextCompat.getDrawable(activity, R.mipmap.soy_off);
                    soyTextView.setCompoundDrawablesWithIntrinsicBounds(null, soyImage, null, null);
                    soyTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable soyImage = ContextCompat.getDrawable(activity, R.mipmap.soy_on);
                    soyTextView.setCompoundDrawablesWithIntrinsicBounds(null, soyImage, null, null);
                    soyTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                soyAllergy = !soyAllergy;
                profile.setSoyAllergy(soyAllergy);
                pendingChanges.put("soy_allergy", String.valueOf(soyAllergy ? 1 : 0));
            }
        });

        // Nuts
        final TextView nutsTextView = rootView.findViewById(R.id.textview_nuts);
        // Start state taken from the nuts flag, separate from peanuts.
        nutsAllergy = profile.getNutsAllergy();
        if (profile.getNutsAllergy()) {
            Drawable nutsImage = ContextCompat.getDrawable(activity, R.mipmap.nuts_on);
            nutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, nutsImage, null, null);
            nutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable nutsImage = ContextCompat.getDrawable(activity, R.mipmap.nuts_off);
            nutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, nutsImage, null, null);
            nutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records nuts_allergy.
        nutsTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getNutsAllergy()) {
                    Drawable nutsImage = ContextCompat.getDrawable(activity, R.mipmap.nuts_off);
                    nutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, nutsImage, null, null);
                    nutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable nutsImage = ContextCompat.getDrawable(activity, R.mipmap.nuts_on);
                    nutsTextView.setCompoundDrawablesWithIntrinsicBounds(null, nutsImage, null, null);
                    nutsTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                nutsAllergy = !nutsAllergy;
                profile.setNutsAllergy(nutsAllergy);
                pendingChanges.put("nuts_allergy", String.valueOf(nutsAllergy ? 1 : 0));
            }
        });

        // Sesame
        final TextView sesameTextView = rootView.findViewById(R.id.textview_sesame);
        // Start state taken from the sesame flag.
        sesameAllergy = profile.getSesameAllergy();
        if (profile.getSesameAllergy()) {
            Drawable sesameImage = ContextCompat.getDrawable(activity, R.mipmap.sesame_on);
            sesameTextView.setCompoundDrawablesWithIntrinsicBounds(null, sesameImage, null, null);
            sesameTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable sesameImage = ContextCompat.getDrawable(activity, R.mipmap.sesame_off);
            sesameTextView.setCompoundDrawablesWithIntrinsicBounds(null, sesameImage, null, null);
            sesameTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records sesame_allergy.
        sesameTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getSesameAllergy()) {
                    Drawable sesameImage = ContextCompat.getDrawable(activity, R.mipmap.sesame_off);
                    sesameTextView.setCompoundDrawablesWithIntrinsicBounds(null, sesameImage, null, null);
                    sesameTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable sesameImage = ContextCompat.getDrawable(activity, R.mipmap.sesame_on);
                    sesameTextView.setCompoundDrawablesWithIntrinsicBounds(null, sesameImage, null, null);
                    sesameTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                sesameAllergy = !sesameAllergy;
                profile.setSesameAllergy(sesameAllergy);
                pendingChanges.put("sesame_allergy", String.valueOf(sesameAllergy ? 1 : 0));
            }
        });

        // Lupine
        final TextView lupineTextView = rootView.findViewById(R.id.textview_lupine);
        // Start state taken from the lupine flag.
        lupineAllergy = profile.getLupineAllergy();
        if (profile.getLupineAllergy()) {
            Drawable lupineImage = ContextCompat.getDrawable(activity, R.mipmap.lupine_on);
            lupineTextView.setCompoundDrawablesWithIntrinsicBounds(null, lupineImage, null, null);
            lupineTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable lupineImage = ContextCompat.getDrawable(activity, R.mipmap.lupine_off);
            lupineTextView.setCompoundDrawablesWithIntrinsicBounds(null, lupineImage, null, null);
            lupineTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records lupine_allergy.
        lupineTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getLupineAllergy()) {
                    Drawable lupineImage = ContextCompat.getDrawable(activity, R.mipmap.lupine_off);
                    lupineTextView.setCompoundDrawablesWithIntrinsicBounds(null, lupineImage, null, null);
                    lupineTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable lupineImage = ContextCompat.getDrawable(activity, R.mipmap.lupine_on);
                    lupineTextView.setCompoundDrawablesWithIntrinsicBounds(null, lupineImage, null, null);
                    lupineTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                lupineAllergy = !lupineAllergy;
                profile.setLupineAllergy(lupineAllergy);
                pendingChanges.put("lupine_allergy", String.valueOf(lupineAllergy ? 1 : 0));
            }
        });

        // Celery
        final TextView celeryTextView = rootView.findViewById(R.id.textview_celery);
        // Start state taken from the celery flag.
        celeryAllergy = profile.getCeleryAllergy();
        if (profile.getCeleryAllergy()) {
            Drawable celeryImage = ContextCompat.getDrawable(activity, R.mipmap.celery_on);
            celeryTextView.setCompoundDrawablesWithIntrinsicBounds(null, celeryImage, null, null);
            celeryTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable celeryImage = ContextCompat.getDrawable(activity, R.mipmap.celery_off);
            celeryTextView.setCompoundDrawablesWithIntrinsicBounds(null, celeryImage, null, null);
            celeryTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records celery_allergy.
        celeryTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getCeleryAllergy()) {
                    Drawable celeryImage = ContextCompat.getDrawable(activity, R.mipmap.celery_off);
                    celeryTextView.setCompoundDrawablesWithIntrinsicBounds(null, celeryImage, null, null);
                    celeryTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable celeryImage = ContextCompat.getDrawable(activity, R.mipmap.celery_on);
                    celeryTextView.setCompoundDrawablesWithIntrinsicBounds(null, celeryImage, null, null);
                    celeryTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                celeryAllergy = !celeryAllergy;
                profile.setCeleryAllergy(celeryAllergy);
                pendingChanges.put("celery_allergy", String.valueOf(celeryAllergy ? 1 : 0));
            }
        });

        // Mustard
        final TextView mustardTextView = rootView.findViewById(R.id.textview_mustard);
        // Start state taken from the mustard flag.
        mustardAllergy = profile.getMustardAllergy();
        if (profile.getMustardAllergy()) {
            Drawable mustardImage = ContextCompat.getDrawable(activity, R.mipmap.mustard_on);
            mustardTextView.setCompoundDrawablesWithIntrinsicBounds(null, mustardImage, null, null);
            mustardTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable mustardImage = ContextCompat.getDrawable(activity, R.mipmap.mustard_off);
            mustardTextView.setCompoundDrawablesWithIntrinsicBounds(null, mustardImage, null, null);
            mustardTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records mustard_allergy.
        mustardTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getMustardAllergy()) {
                    Drawable mustardImage = ContextCompat.getDrawable(activity, R.mipmap.mustard_off);
                    mustardTextView.setCompoundDrawablesWithIntrinsicBounds(null, mustardImage, null, null);
                    mustardTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable mustardImage = ContextCompat.getDrawable(activity, R.mipmap.mustard_on);
                    mustardTextView.setCompoundDrawablesWithIntrinsicBounds(null, mustardImage, null, null);
                    mustardTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                mustardAllergy = !mustardAllergy;
                profile.setMustardAllergy(mustardAllergy);
                pendingChanges.put("mustard_allergy", String.valueOf(mustardAllergy ? 1 : 0));
            }
        });

        // Legumes
        final TextView legumesTextView = rootView.findViewById(R.id.textview_legumes);
        // Start state taken from the legumes flag.
        legumesAllergy = profile.getLegumesAllergy();
        if (profile.getLegumesAllergy()) {
            Drawable legumesImage = ContextCompat.getDrawable(activity, R.mipmap.legumes_on);
            legumesTextView.setCompoundDrawablesWithIntrinsicBounds(null, legumesImage, null, null);
            legumesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable legumesImage = ContextCompat.getDrawable(activity, R.mipmap.legumes_off);
            legumesTextView.setCompoundDrawablesWithIntrinsicBounds(null, legumesImage, null, null);
            legumesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records legumes_allergy.
        legumesTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getLegumesAllergy()) {
                    Drawable legumesImage = ContextCompat.getDrawable(activity, R.mipmap.legumes_off);
                    legumesTextView.setCompoundDrawablesWithIntrinsicBounds(null, legumesImage, null, null);
                    legumesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable legumesImage = ContextCompat.getDrawable(activity, R.mipmap.legumes_on);
                    legumesTextView.setCompoundDrawablesWithIntrinsicBounds(null, legumesImage, null, null);
                    legumesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                legumesAllergy = !legumesAllergy;
                profile.setLegumesAllergy(legumesAllergy);
                pendingChanges.put("legumes_allergy", String.valueOf(legumesAllergy ? 1 : 0));
            }
        });

        // Fish
        final TextView fishTextView = rootView.findViewById(R.id.textview_fish);
        // Start state taken from the fish flag, separate from shellfish.
        fishAllergy = profile.getFishAllergy();
        if (profile.getFishAllergy()) {
            Drawable fishImage = ContextCompat.getDrawable(activity, R.mipmap.fish_on);
            fishTextView.setCompoundDrawablesWithIntrinsicBounds(null, fishImage, null, null);
            fishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable fishImage = ContextCompat.getDrawable(activity, R.mipmap.fish_off);
            fishTextView.setCompoundDrawablesWithIntrinsicBounds(null, fishImage, null, null);
            fishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records fish_allergy.
        fishTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getFishAllergy()) {
                    Drawable fishImage = ContextCompat.getDrawable(activity, R.mipmap.fish_off);
                    fishTextView.setCompoundDrawablesWithIntrinsicBounds(null, fishImage, null, null);
                    fishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable fishImage = ContextCompat.getDrawable(activity, R.mipmap.fish_on);
                    fishTextView.setCompoundDrawablesWithIntrinsicBounds(null, fishImage, null, null);
                    fishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                fishAllergy = !fishAllergy;
                profile.setFishAllergy(fishAllergy);
                pendingChanges.put("fish_allergy", String.valueOf(fishAllergy ? 1 : 0));
            }
        });

        // Shellfish
        final TextView shellfishTextView = rootView.findViewById(R.id.textview_shellfish);
        // Start state taken from the shellfish flag.
        shellfishAllergy = profile.getShellfishAllergy();
        if (profile.getShellfishAllergy()) {
            Drawable shellfishImage = ContextCompat.getDrawable(activity, R.mipmap.shellfish_on);
            shellfishTextView.setCompoundDrawablesWithIntrinsicBounds(null, shellfishImage, null, null);
            shellfishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        } else {
            Drawable shellfishImage = ContextCompat.getDrawable(activity, R.mipmap.shellfish_off);
            shellfishTextView.setCompoundDrawablesWithIntrinsicBounds(null, shellfishImage, null, null);
            shellfishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
        }
        // Tapping records shellfish_allergy; this is the last of the fourteen food tiles.
        shellfishTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getShellfishAllergy()) {
                    Drawable shellfishImage = ContextCompat.getDrawable(activity, R.mipmap.shellfish_off);
                    shellfishTextView.setCompoundDrawablesWithIntrinsicBounds(null, shellfishImage, null, null);
                    shellfishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable shellfishImage = ContextCompat.getDrawable(activity, R.mipmap.shellfish_on);
                    shellfishTextView.setCompoundDrawablesWithIntrinsicBounds(null, shellfishImage, null, null);
                    shellfishTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }

                shellfishAllergy = !shellfishAllergy;
                profile.setShellfishAllergy(shellfishAllergy);
                pendingChanges.put("shellfish_allergy", String.valueOf(shellfishAllergy ? 1 : 0));
            }
        });

        // The diabetes tile follows the same image and colour rule but also drives the kidney
        // failure switch found below.
        final TextView diabetesTextView = rootView.findViewById(R.id.textview_diabetes);
        diabetic = profile.getDiabetic();

        final Switch kidneyFailureSwitch = rootView.findViewById(R.id.switch_kidney_failure);
        final LinearLayout kidneyFailureLayout = rootView.findViewById(R.id.linear_kidney_failure);
        // The switch is enabled only while the profile is diabetic, so kidney failure can only be
        // changed under a diabetes entry.
        if (profile.getDiabetic()) {
            Drawable diabetesImage = ContextCompat.getDrawable(activity, R.mipmap.diabetes_on);
            diabetesTextView.setCompoundDrawablesWithIntrinsicBounds(null, diabetesImage, null, null);
            diabetesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

            kidneyFailureSwitch.setEnabled(true);
        } else {
            Drawable diabetesImage = ContextCompat.getDrawable(activity, R.mipmap.diabetes_off);
            diabetesTextView.setCompoundDrawablesWithIntrinsicBounds(null, diabetesImage, null, null);
            diabetesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

            kidneyFailureSwitch.setEnabled(false);
        }
        // Tapping flips diabetes after the privacy check and keeps the kidney failure switch in
        // step with it.
        diabetesTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    showErrorDialog(getString(R.string.warning), getString(R.string.policy_acceptance_warning));
                    return;
                }

                if (profile.getDiabetic()) {
                    Drawable diabetesImage = ContextCompat.getDrawable(activity, R.mipmap.diabetes_off);
                    diabetesTextView.setCompoundDrawablesWithIntrinsicBounds(null, diabetesImage, null, null);
                    diabetesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));

                    // Unchecking before disabling fires the switch listener if it was checked, so
                    // turning diabetes off also sets kidney failure false and records
                    // kidney_failure "0".
                    kidneyFailureSwitch.setChecked(false);
                    kidneyFailureSwitch.setEnabled(false);
                } else {
                    Drawable diabetesImage = ContextCompat.getDrawable(activity, R.mipmap.diabetes_on);
                    diabetesTextView.setCompoundDrawablesWithIntrinsicBounds(null, diabetesImage, null, null);
                    diabetesTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));

                    // Turning diabetes on only enables the switch; kidney failure keeps whatever
                    // value it had.
                    kidneyFailureSwitch.setEnabled(true);
                }

                diabetic = !diabetic;
                profile.setDiabetic(diabetic);
                // The value is read back from the profile after the setter rather than taken from
                // the field.
                pendingChanges.put("diabetic", String.valueOf(profile.getDiabetic() ? 1 : 0));
            }
        });

        // Added on every bind with a fixed value, so the map is never empty after binding; its
        // presence also makes the save action add both diabetic and kidney_failure.
        pendingChanges.put("servier_code", "PARTNER_CODE_PLACEHOLDER");

        // The switch is set before its listener is attached, so the starting value is not recorded
        // as a pending change.
        kidneyFailureSwitch.setChecked(profile.getKidneyFailure());
        // Tapping the row toggles the switch only while it is enabled, and the toggle goes through
        // the change listener below.
        kidneyFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kidneyFailureSwitch.isEnabled()) {
                    kidneyFailureSwitch.setChecked(!kidneyFailureSwitch.isChecked());
                }
            }
        });
        kidneyFailureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This change path has no privacy check; the profile and the pending entry take
                // isChecked, not the flipped field.
                kidneyFailure = !kidneyFailure;
                profile.setKidneyFailure(isChecked);
                pendingChanges.put("kidney_failure", String.valueOf(profile.getKidneyFailure() ? 1 : 0));
            }
        });
    }

    /**
     * Sends the whole pending map with the account token; the outcome returns as a
     * ProfileSavedEvent or ApiErrorEvent tagged with TAG. Both callers show the loading dialog
     * first.
     */
    private void submitChanges() {
        client.updateProfile(account.getToken(), pendingChanges, TAG);
    }

    private void showErrorForCode(int code) {
        // Any error ends loading: the loader is hidden and the progress dialog is removed before
        // the code is examined.
        loaderView.setVisibility(View.GONE);

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (fragment != null) activity.getFragmentManager().beginTransaction().remove(fragment).commit();

        // Code 0 is also passed from this class for a missing network, so it shares the
        // connection-error messages.
        switch (code) {
            case 0:
                // Rule used by most branches: with a profile and a container that is not
                // INVISIBLE, a dialog leaves the content in place; otherwise the overlay asks the
                // user to tap and retry.
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.error), getString(R.string.connection_needed));
                } else {
                    showTapToRefresh(getString(R.string.connection_error_occured));
                }
                break;
            // Both codes lead to the please_update message, shown as a dialog or overlay by the
            // same rule.
            case 11000:
            case 11100:
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.error), getString(R.string.please_update));
                } else {
                    showTapToRefresh(getString(R.string.please_update));
                }
                break;
            // These codes follow the same path as a missing account: wipe preferences, post
            // SessionExpiredEvent and open the login screen.
            case 20000:
            case 22000:
            case 23000:
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                break;
            // Maintenance messages: a longer text for the dialog and a shorter one for the
            // overlay.
            case 22100:
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
                } else {
                    showTapToRefresh(getString(R.string.under_maintenance_dot));
                }
                break;
            // Always a dialog, whatever the screen state, with the invalid_servier_code message.
            case 24200:
                showErrorDialog(getString(R.string.error), getString(R.string.invalid_servier_code));
                break;
            // Any other code gets the unknown-error message under the same dialog-or-overlay rule.
            default:
                if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
                    showErrorDialog(getString(R.string.error), getString(R.string.unknown_error_occured));
                } else {
                    showTapToRefresh(getString(R.string.unknown_error_occured));
                }
                break;
        }
    }

    /**
     * Cannot be dismissed by back or outside taps; this fragment is the target, and the tag
     * dialog_error matches no case in either dialog callback, so closing it triggers nothing
     * further.
     */
    private void showErrorDialog(String title, String message) {
        ConfirmDialog errorDialog = ConfirmDialog.create(title, message);
        errorDialog.setTargetFragment(this, 0);
        errorDialog.setCancelable(false);
        errorDialog.show(activity.getFragmentManager(), "dialog_error");
    }

    /**
     * The tag dialog_loading is what the save handler and showErrorForCode search for to remove
     * it; it cannot be cancelled while a request is running.
     */
    private void showLoadingDialog(String message) {
        DialogFragment loadingDialog = ProgressMessageDialog.create(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show(activity.getFragmentManager(), "dialog_loading");
    }

    private void showTapToRefresh(String message) {
        // The overlay is added only once; while it is present, later calls change nothing,
        // including after a failed offline retry.
        if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            // A non-empty message is inflated detached, written into textview_error and then
            // added; otherwise the layout is attached with its own default text.
            if (message != null && !message.isEmpty()) {
                View tapToRefreshView = inflater.inflate(R.layout.tap_to_refresh, rootView, false);
                TextView textViewError = tapToRefreshView.findViewById(R.id.textview_error);
                textViewError.setText(message);
                rootView.addView(tapToRefreshView);
            } else {
                inflater.inflate(R.layout.tap_to_refresh, rootView, true);
            }

            // The whole root acts as the retry button: with a network it removes the overlay,
            // shows the loader and asks for the profile again, and offline it goes back through
            // code 0.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Clearing clickable means later root taps no longer reach this listener;
                        // a later showTapToRefresh call sets a new listener, which makes the root
                        // clickable again.
                        rootView.setClickable(false);
                        RelativeLayout tapToRefresh = rootView.findViewById(R.id.relative_tap_to_refresh);
                        if (tapToRefresh != null) rootView.removeView(tapToRefresh);

                        loaderView.setVisibility(View.VISIBLE);
                        client.getProfile(account.getToken(), TAG);
                    } else {
                        showErrorForCode(0);
                    }
                }
            });
        }
    }
}
