/*
 * Runs the first wizard step, where the user picks a database country, a unit system and a
 * newsletter opt-in. Picker dialogs report back through onDialogResult, which updates the labels,
 * the indices and the selections map sent to the API. When WizardActivity posts step 0 on the bus,
 * a loading dialog appears and the account update is sent, tagged with this class name. A
 * successful AccountUpdateEvent stores the choices locally and advances the wizard. An
 * ApiErrorEvent closes the loading dialog and either shows an error or logs out.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.WizardActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;

import java.util.HashMap;

import bus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.constants.SportConstants;
import app.dialogs.ConfirmDialog;
import app.dialogs.CountryPickerDialog;
import app.dialogs.ProgressMessageDialog;
import app.dialogs.UnitSystemDialog;
import events.AccountUpdateEvent;
import events.ApiErrorEvent;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;

public class WizardFragment extends Fragment implements DialogResultListener {

    // General
    private static final String TAG = WizardFragment.class.getSimpleName();

    // Data
    private Account account;
    /**
     * Taken from the host activity. Its newsletter flag is written only after the server accepts
     * the update.
     */
    private Profile profile;
    /**
     * Mirrors the checkbox and is read only when the account update succeeds. It is not part of
     * the selections map sent to the API.
     */
    private boolean newsletterChecked = false;
    /**
     * Indices into both the resource name arrays and the SportConstants arrays, so position i in
     * each must refer to the same option.
     */
    private int dbCountryIndex = 0;
    private int unitSystemIndex = 0;
    private final EdoApiClient apiClient = new EdoApiClient();
    private String[] dbCountryNames;
    private String[] unitSystemNames;
    /**
     * Key-value pairs sent in the update request. bindViews fills both keys from the index-0
     * defaults, so a user who changes nothing still sends values.
     */
    private final HashMap<String, String> selections = new HashMap<>();

    private WizardActivity activity;
    private ViewGroup rootView;

    private void handleErrorCode(int errorCode) {

        String title;
        String message;
        // The progress dialog is removed before any error dialog or logout.
        dismissLoadingDialog();

        // Code 0 is also the no-network code. Codes 20000, 22000 and 23000 lead to logout. Every
        // other code opens a non-cancelable dialog with a title and a message.
        switch (errorCode) {

            case 0:
                title = getString(R.string.error);
                message = getString(R.string.connection_needed);
                showErrorDialog(title, message);
                break;

            case 20000:
            case 22000:
                handleLogout();
                break;

            case 11000:
            case 11100:
                title = getString(R.string.error);
                message = getString(R.string.please_update);
                showErrorDialog(title, message);
                break;

            case 23000:
                handleLogout();
                break;

            case 22100:
                title = getString(R.string.under_maintenance);
                message = getString(R.string.under_maintenance_try_later);
                showErrorDialog(title, message);
                break;

            default:
                title = getString(R.string.error);
                message = getString(R.string.unknown_error_occured);
                showErrorDialog(title, message);
        }
    }

    private void dismissLoadingDialog() {
        // Looks up the dialog by the tag used in showLoadingDialog and does nothing if no loading
        // dialog is shown.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("dialog_loading");

        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void bindViews() {

        LinearLayout dbCountry = rootView.findViewById(R.id.linear_db_country);
        LinearLayout unitSystem = rootView.findViewById(R.id.linear_unit_system);
        LinearLayout newsletter = rootView.findViewById(R.id.linear_newsletter);
        final CheckBox newsletterCheckbox = rootView.findViewById(R.id.checkbox_newsletter);

        TextView dbCountryText = rootView.findViewById(R.id.textview_db_country);
        TextView unitSystemText = rootView.findViewById(R.id.textview_unit_system);

        dbCountryNames = getResources().getStringArray(R.array.db_countries);
        // Labels and map entries start from the current indices, so what is shown matches what
        // would be sent.
        dbCountryText.setText(dbCountryNames[dbCountryIndex]);
        selections.put("db_country", SportConstants.locales[dbCountryIndex]);
        unitSystemNames = getResources().getStringArray(R.array.unit_systems);
        unitSystemText.setText(unitSystemNames[unitSystemIndex]);
        selections.put("unit_system", SportConstants.unitSystems[unitSystemIndex]);

        dbCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CountryPickerDialog dialog = CountryPickerDialog.create(getString(R.string.db_country), R.id.textview_db_country, dbCountryIndex);
                // The target fragment lets the dialog call onDialogResult here. The view id passed
                // in tells that method which label to update.
                dialog.setTargetFragment(WizardFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_unit_system");
            }
        });

        unitSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UnitSystemDialog dialog = UnitSystemDialog.newInstance(getString(R.string.unit_system), R.id.textview_unit_system, unitSystemIndex);
                dialog.setTargetFragment(WizardFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_unit_system");
            }
        });

        newsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row toggles the box, which fires the change listener below and
                // updates newsletterChecked.
                newsletterCheckbox.setChecked(!newsletterCheckbox.isChecked());
            }
        });

        newsletterCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newsletterChecked = isChecked;
            }
        });
    }

    private void showErrorDialog(String title, String message) {
        ConfirmDialog dialog = ConfirmDialog.create(title, message);
        dialog.setTargetFragment(this, 0);
        // Non-cancelable, so the error must be acknowledged through the dialog itself.
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "dialog_error");
    }

    private void showLoadingDialog(String message) {
        DialogFragment dialog = ProgressMessageDialog.create(message);
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "dialog_loading");
    }

    @Override
    public void onDialogResult(DialogFragment fragment, Bundle data) {

        // A result must carry a non-zero id naming the view the dialog was opened for, and
        // anything else is ignored. Example: a country result with id textview_db_country and
        // db_country_id 2 sets the label to the third country name and the map entry to
        // SportConstants.locales[2].
        if (data != null && data.containsKey("id") && data.getInt("id", 0) != 0) {

            switch (data.getInt("id")) {

                case R.id.textview_db_country:
                    TextView dbCountry = rootView.findViewById(R.id.textview_db_country);
                    dbCountryIndex = data.getInt("db_country_id");
                    dbCountry.setText(dbCountryNames[dbCountryIndex]);
                    selections.put("db_country", SportConstants.locales[dbCountryIndex]);
                    break;

                case R.id.textview_unit_system:
                    TextView unitSystem = rootView.findViewById(R.id.textview_unit_system);
                    unitSystemIndex = data.getInt("unit_system_id");
                    unitSystem.setText(unitSystemNames[unitSystemIndex]);
                    selections.put("unit_system", SportConstants.unitSystems[unitSystemIndex]);
                    break;
            }
        }
    }

    @Override
    public void onDialogDismiss(DialogFragment fragment) { /* Do nothing */ }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (WizardActivity) getActivity();
        account = LocalStorage.getAccount(activity);
        // The profile is read before the account check and is used later in the update handler.
        profile = activity.getProfile();

        if (account != null) {
            bindViews();
        } else {
            handleLogout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the fragment receive WizardStepEvent from the activity for as long
        // as the fragment exists.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_0, container, false);
        this.rootView = (ViewGroup) view;
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AccountUpdateEvent event) {
        String tag = event.tag;

        if (tag != null && tag.equals(TAG)) {

            // Local copies are written only after the server confirms, so a failed update leaves
            // the stored account and profile unchanged.
            account.setDbCountry(SportConstants.locales[dbCountryIndex]);
            account.setUnitSystem(SportConstants.unitSystems[unitSystemIndex]);
            LocalStorage.saveAccount(activity, account);

            profile.setNewsletter(newsletterChecked);
            LocalStorage.saveProfile(activity, profile);

            dismissLoadingDialog();
            // The loading dialog is closed before moving on, so it does not linger over the next
            // step.
            activity.goToNextStep();
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        String tag = event.tag;
        if (tag != null && tag.equals(TAG)) {
            int internalCode = event.error.getInternalCode();
            handleErrorCode(internalCode);
        }
    }

    @Subscribe
    public void onEvent(WizardStepEvent event) {
        String source = event.source;
        // Reacts only to events from WizardActivity, and only to step 0.
        if (source != null && source.equals(WizardActivity.class.getSimpleName())) {
            switch (event.step) {
                case 0:
                    // Either the success handler or the error handler later dismisses this dialog
                    // through the dialog_loading tag.
                    showLoadingDialog(getString(R.string.account_update_wait));
                    apiClient.updateAccount(account.getToken(), selections, TAG);
                    break;
            }
        }
    }

    private void handleLogout() {
        // Clears stored preferences, posts the expired session with this tag, then opens login.
        LocalStorage.clearAllPreferences(activity);
        EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
        startActivity(new Intent(activity, LoginSignupActivity.class));
    }
}
