/*
 * Shows and edits the signed-in account's settings (email, password, database country, unit
 * system) and offers restore-purchases and logout actions. onActivityCreated reads the stored
 * account, binds views and requests fresh account data. Replies arrive as bus events carrying a
 * tag, and each handler acts only when that tag equals TAG. Dialog results collect edits in
 * pendingChanges, which the save menu item or the unsaved-changes prompt sends in one update call.
 * A successful update rewrites the stored account; if the database country changed, scan history
 * and bookmarks are cleared and the home screen is restarted as a new task.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.SettingsActivity;
import it.edo.activities.SplashScreenActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.constants.SportConstants;
import app.dialogs.ConfirmDialog;
import app.dialogs.CountryPickerDialog;
import app.dialogs.EmailConfirmationDialog;
import app.dialogs.EmailDialog;
import app.dialogs.PasswordDialog;
import app.dialogs.ProgressMessageDialog;
import app.dialogs.UnitSystemDialog;
import app.dialogs.UnsavedChangesDialog;
import events.AccountLoaded;
import events.AccountUpdateEvent;
import events.ApiErrorEvent;
import events.ConfirmationEmailResent;
import events.LoggedOut;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.BookmarkStore;
import app.prefs.EdoDatabaseHelper;
import app.prefs.LocalStorage;
import app.prefs.ScanHistoryStore;
import utils.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

public class SettingsFragment extends Fragment implements DialogResultListener {
    /**
     * Passed with every API call and compared in every event handler, so events answering requests
     * made elsewhere in the app are ignored here.
     */
    private final static String TAG = SettingsFragment.class.getSimpleName();

    private final EdoApiClient api = new EdoApiClient();
    /**
     * Keys used are "email", "password", "db_country" and "unit_system", each mapped to the new
     * value. The map is sent whole to updateAccount, and a non-empty map is what makes handleBack
     * show the unsaved-changes prompt.
     */
    private final HashMap<String, String> pendingChanges = new HashMap<>();

    private Account account;
    private ViewGroup rootView, scrollContent;
    private SettingsActivity activity;
    private Menu menu;
    private View loader;
    private LinearLayout connectedWithLayout, emailLayout,
            emailConfirmedLayout, passwordLayout;
    /**
     * Set only by a successful AccountLoaded event; until then showError uses the tap-to-refresh
     * overlay instead of dialogs, and the first menu item stays hidden.
     */
    private boolean accountLoaded = false;
    private TextView emailText, passwordText, dbCountryText, unitSystemText;
    private ImageView emailConfirmedIcon;
    private String[] dbCountryNames, unitSystemNames;

    /**
     * Holds the email shown on screen; it is filled by the account load and by the email dialog,
     * and is written into the account after an update succeeds.
     */
    private String email = "";
    /**
     * Both indexes are used on the display-name arrays and on SportConstants.locales and
     * unitSystems, so the same index must mean the same entry in each.
     */
    private int dbCountryIndex = 0;
    private int unitSystemIndex = 0;
    /**
     * Captured in bindViews from the stored account, before the refreshed copy arrives, and
     * compared after an update to decide whether local data must be cleared.
     */
    private String originalDbCountry;


    /**
     * First removes the loader and any "dialog_loading" dialog, then reacts to the internal code.
     * Codes 20000, 22000 and 23000 end the session. For most others, when no account has loaded
     * yet, the message goes onto the tap-to-refresh overlay and the method returns; otherwise a
     * modal dialog is shown. Code 0 is the value this fragment passes itself when no network is
     * available. Example: showError(14000) matches no case and, with an account loaded, shows the
     * unknown-error dialog.
     */
    private void showError(int code) {
        loader.setVisibility(View.GONE);

        Fragment loading = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (loading != null) {
            activity.getFragmentManager().beginTransaction().remove(loading).commit();
        }
        String error, title;

        switch (code) {
            case 20000:
            case 22000:
            case 23000:
                // Same three steps as the missing-account branch of onActivityCreated and the
                // LoggedOut handler: wipe preferences, announce the expired session, open login.
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                break;
            case 11000:
            case 11100:
                if (account == null || !accountLoaded) {
                    error = getString(R.string.please_update);
                    showTapToRefresh(error);
                    return;
                }
                title = getString(R.string.error);
                error = getString(R.string.please_update);
                showErrorDialog(title, error);
                break;
            case 22100:
                if (account == null || !accountLoaded) {
                    error = getString(R.string.under_maintenance_dot);
                    showTapToRefresh(error);
                    return;
                }
                title = getString(R.string.under_maintenance);
                error = getString(R.string.under_maintenance_try_later);
                showErrorDialog(title, error);
                break;
            // Unlike the other cases there is no accountLoaded check here, so this code always
            // produces a dialog.
            case 12000:
                title = getString(R.string.error);
                error = getString(R.string.email_not_available);
                showErrorDialog(title, error);
                break;
            case 0:
                if (account == null || !accountLoaded) {
                    error = getString(R.string.connection_error_occured);
                    showTapToRefresh(error);
                    return;
                }
                title = getString(R.string.error);
                error = getString(R.string.connection_needed);
                showErrorDialog(title, error);
                break;
            default:
                if (account == null || !accountLoaded) {
                    error = getString(R.string.unknown_error_occured);
                    showTapToRefresh(error);
                    return;
                }
                title = getString(R.string.error);
                error = getString(R.string.unknown_error_occured);
                showErrorDialog(title, error);
                break;
        }
    }

    /**
     * Null and empty input are rejected before NetworkUtils.isValidEmail is reached.
     */
    private boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && NetworkUtils.isValidEmail(email);
    }

    /**
     * The only rule is a length of at least 8: "abcdefg" fails and "abcdefgh" passes; the empty
     * check is already covered by the length test.
     */
    private boolean isValidPassword(String password) {
        return password != null && !password.isEmpty() && password.length() >= 8;
    }

    /**
     * Setting this fragment as target lets the dialog report back through onDialogResult and
     * onDialogDismiss; it cannot be closed with back or an outside tap.
     */
    private void showErrorDialog(String title, String message) {
        ConfirmDialog errorDialog = ConfirmDialog.create(title, message);
        errorDialog.setTargetFragment(this, 0);
        errorDialog.setCancelable(false);
        errorDialog.show(activity.getFragmentManager(), "dialog_error");
    }

    /**
     * The "dialog_loading" tag is what showError and the AccountUpdateEvent handler look up to
     * remove this dialog; being non-cancelable, it stays until one of them does.
     */
    private void showLoading(final String message) {
        final DialogFragment loading = ProgressMessageDialog.create(message);
        loading.setCancelable(false);
        loading.show(activity.getFragmentManager(), "dialog_loading");
    }

    /**
     * The findViewById guard keeps at most one overlay on screen. With a message, the layout is
     * inflated detached so its text can be set before adding; without one it is attached directly.
     * The whole root view becomes the retry target. Trace: a tap without network calls
     * showError(0), which with no account loaded calls back here, finds the overlay already
     * present and adds nothing.
     */
    private void showTapToRefresh(String error) {
        if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            if (error != null && !error.isEmpty()) {
                View tapToRefresh = inflater.inflate(R.layout.tap_to_refresh, rootView, false);
                TextView errorText = tapToRefresh.findViewById(R.id.textview_error);
                errorText.setText(error);
                rootView.addView(tapToRefresh);
            } else {
                inflater.inflate(R.layout.tap_to_refresh, rootView, true);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Stops further taps on the root while the reload runs; the next call that
                        // sets a click listener makes the view clickable again.
                        rootView.setClickable(false);
                        RelativeLayout retryView = rootView.findViewById(R.id.relative_tap_to_refresh);
                        if (retryView != null) {
                            rootView.removeView(retryView);
                        }
                        loader.setVisibility(View.VISIBLE);
                        api.getAccount(account.getToken(), TAG);
                    } else {
                        showError(0);
                    }
                }
            });
        }
    }

    /**
     * Needs a non-null account, since the last step and several listeners read it. Each listener
     * opens a dialog targeted at this fragment, so edits come back through onDialogResult rather
     * than being applied here.
     */
    private void bindViews() {
        loader = rootView.findViewById(R.id.loader);

        connectedWithLayout = rootView.findViewById(R.id.linear_connected_with);
        emailLayout = rootView.findViewById(R.id.linear_email);
        emailConfirmedLayout = rootView.findViewById(R.id.linear_email_confirmed);
        passwordLayout = rootView.findViewById(R.id.linear_password);
        LinearLayout dbCountryLayout = rootView.findViewById(R.id.linear_db_country);
        LinearLayout unitSystemLayout = rootView.findViewById(R.id.linear_unit_system);

        LinearLayout restorePurchasesLayout = rootView.findViewById(R.id.linear_restore_purchases);
        LinearLayout logoutLayout = rootView.findViewById(R.id.linear_logout);

        emailText = rootView.findViewById(R.id.textview_email);
        emailConfirmedIcon = rootView.findViewById(R.id.image_view_email_confirmed);
        passwordText = rootView.findViewById(R.id.textview_password);
        dbCountryText = rootView.findViewById(R.id.textview_db_country);
        unitSystemText = rootView.findViewById(R.id.textview_unit_system);

        // Position in these arrays must match the index used on SportConstants.locales and
        // unitSystems in onDialogResult.
        dbCountryNames = getResources().getStringArray(R.array.db_countries);
        unitSystemNames = getResources().getStringArray(R.array.unit_systems);

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailDialog dialog = EmailDialog.create(email);
                dialog.setTargetFragment(SettingsFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_email");
            }
        });
        emailConfirmedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend dialog opens only for an unconfirmed email; once confirmed, taps on
                // this row do nothing.
                if (!account.getEmailConfirmed()) {
                    EmailConfirmationDialog dialog = new EmailConfirmationDialog();
                    dialog.setTargetFragment(SettingsFragment.this, 0);
                    dialog.show(getFragmentManager(), "dialog_email_confirm_resend");
                }
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordDialog dialog = new PasswordDialog();
                dialog.setTargetFragment(SettingsFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_password");
            }
        });
        dbCountryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view id is passed as the result id, which onDialogResult switches on to
                // tell the two pickers apart.
                CountryPickerDialog dialog = CountryPickerDialog.create(getString(R.string.db_country), R.id.textview_db_country, dbCountryIndex);
                dialog.setTargetFragment(SettingsFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_unit_system");
            }
        });
        unitSystemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitSystemDialog dialog = UnitSystemDialog.newInstance(getString(R.string.unit_system), R.id.textview_unit_system, unitSystemIndex);
                dialog.setTargetFragment(SettingsFragment.this, 0);
                dialog.show(getFragmentManager(), "dialog_unit_system");
            }
        });
        restorePurchasesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SplashScreenActivity.class);
                // CLEAR_TASK with NEW_TASK drops the current back stack, so the splash screen
                // starts a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // The loading dialog stays up until the LoggedOut or ApiErrorEvent handler
                    // runs.
                    showLoading(getString(R.string.logout_wait));
                    api.logout(account.getToken(), TAG);
                } else {
                    showError(0);
                }
            }
        });

        originalDbCountry = account.getDbCountry();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // scrollContent is made visible only after an account load succeeds.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        rootView = (ViewGroup) view;
        scrollContent = rootView.findViewById(R.id.scroll_view_content);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a SettingsActivity; any other host throws a
        // ClassCastException here.
        activity = (SettingsActivity) getActivity();
        account = LocalStorage.getAccount(activity);

        if (account != null) {
            bindViews();
            if (NetworkUtils.isNetworkAvailable(activity)) {
                api.getAccount(account.getToken(), TAG);
            } else {
                showError(0);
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
        EventBus.INSTANCE.register(this);
        // Registration here is paired with unregistering in onDestroy, so events are handled for
        // the fragment's whole lifetime, including while its views are being created.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        // Keeps the first menu item hidden until an account has loaded; the AccountLoaded handler
        // shows it later through the stored menu reference.
        menu.getItem(0).setVisible(accountLoaded);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // With nothing pending, save does no work but still consumes the selection.
                if (pendingChanges.size() > 0) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        showLoading(getString(R.string.settings_update_wait));
                        api.updateAccount(account.getToken(), pendingChanges, TAG);
                    } else {
                        showError(0);
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle result) {
        if (result != null) {
            if (result.containsKey("id") && result.getInt("id", 0) != 0) {
                int id = result.getInt("id");
                switch (id) {
                    case R.id.textview_db_country:
                        TextView dbCountryTextView = rootView.findViewById(R.id.textview_db_country);

                        dbCountryIndex = result.getInt("db_country_id");
                        // Example: choosing entry 1 shows dbCountryNames[1] and queues
                        // SportConstants.locales[1] under "db_country".
                        dbCountryTextView.setText(dbCountryNames[dbCountryIndex]);
                        pendingChanges.put("db_country", SportConstants.locales[dbCountryIndex]);
                        break;

                    case R.id.textview_unit_system:
                        TextView unitSystemTextView = rootView.findViewById(R.id.textview_unit_system);

                        unitSystemIndex = result.getInt("unit_system_id");
                        unitSystemTextView.setText(unitSystemNames[unitSystemIndex]);
                        pendingChanges.put("unit_system", SportConstants.unitSystems[unitSystemIndex]);
                        break;

                    default:
                        //DO NOTHING
                }
            } else if (result.containsKey("email") && result.getString("email") != null) {
                if (isValidEmail(result.getString("email"))) {
                    email = result.getString("email");
                    emailText.setText(email);

                    // Re-entering the current email removes any queued email change, so the next
                    // save leaves the email untouched.
                    if (!email.equals(account.getEmail())) {
                        pendingChanges.put("email", emailText.getText().toString());
                    } else {
                        pendingChanges.remove("email");
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                }
            } else if (result.containsKey("password") && result.getString("password") != null) {
                if (isValidPassword(result.getString("password"))) {
                    String password = result.getString("password");
                    if (password != null) {
                        // "(?s)." matches every character including line breaks, so the mask has
                        // the password's exact length: "secret12" becomes "********".
                        passwordText.setText(password.replaceAll("(?s).", "*"));
                    }
                    pendingChanges.put("password", password);
                } else {
                    Toast.makeText(activity, getString(R.string.invalid_password), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (dialog.getTag().equals("unsaved_changes")) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 200);
            } else {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    String lang;
                    // A device language of Italian sends "it"; every other language sends "en-GB".
                    if (Locale.getDefault().getLanguage().equals("it")) {
                        lang = "it";
                    } else {
                        lang = "en-GB";
                    }
                    api.resendConfirmationEmail(account.getToken(), lang, TAG);
                } else {
                    showError(0);
                }
            }
        }
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog) {
        String dialogTag = dialog.getTag();
        switch (dialogTag) {
            case "unsaved_changes":
                if (pendingChanges.size() > 0) {
                    showLoading(getString(R.string.settings_update_wait));
                    api.updateAccount(account.getToken(), pendingChanges, TAG);
                } else {
                    showError(0);
                }
                break;

            default:
                //DO NOTHING
        }
    }

    /**
     * With pending changes this asks through a non-cancelable dialog whose result and dismiss
     * callbacks decide what happens; otherwise the activity finishes after 200 ms.
     */
    public void handleBack() {
        if (pendingChanges.size() > 0) {
            UnsavedChangesDialog dialog = new UnsavedChangesDialog();
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "unsaved_changes");
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    activity.finish();
                }
            }, 200);
        }
    }

    @Subscribe
    public void onEvent(AccountLoaded event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            loader.setVisibility(View.GONE);

            if (event.account != null) {
                String accessToken = account.getToken();
                boolean adsFree = account.getAdsFree();
                account = event.account;
                account.setToken(accessToken);
                account.setAdsFree(adsFree);

                LocalStorage.saveAccount(activity, account);

                accountLoaded = true;
                if (!account.getSocialAccount()) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailConfirmedLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);

                    if (emailText != null) {
                        emailText.setText(account.getEmail());
                    }
                    if (emailText != null) {
                        email = account.getEmail();
                        emailText.setText(email);
                    }
                    if (account.getEmailConfirmed()) {
                        emailConfirmedIcon.setImageResource(R.mipmap.checkmark_green);
                    } else {
                        emailConfirmedIcon.setImageResource(R.mipmap.exclamation_point_red);
                    }
                } else {
                    connectedWithLayout.setVisibility(View.VISIBLE);
                }

                if (dbCountryText != null) {
                    // Only "uk" (index 1) and "it" (index 0) are recognised; any other value
                    // leaves the text and dbCountryIndex unchanged.
                    switch (account.getDbCountry()) {
                        case "uk":
                            dbCountryText.setText(getString(R.string.united_kingdom));
                            dbCountryIndex = 1;
                            break;

                        case "it":
                            dbCountryText.setText(getString(R.string.italy));
                            dbCountryIndex = 0;
                            break;
                    }
                }
                if (unitSystemText != null) {
                    String unitSystem;
                    if (account.getUnitSystem().equals("metric")) {
                        unitSystem = getString(R.string.metric);
                    } else {
                        unitSystem = getString(R.string.imperial);
                    }
                    // Maps back to an index by comparing with the metric label: "metric" gives 0,
                    // any other stored value gives 1.
                    unitSystemIndex = unitSystem.equals(getString(R.string.metric)) ? 0 : 1;
                    unitSystemText.setText(unitSystem);
                }
                scrollContent.setVisibility(View.VISIBLE);
                if (menu != null) menu.getItem(0).setVisible(true);
            } else {
                // Code 14000 has no case in showError, so it takes the default unknown-error
                // branch.
                showError(14000);
            }
        }
    }

    @Subscribe
    public void onEvent(AccountUpdateEvent event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            Fragment loading = activity.getFragmentManager().findFragmentByTag("dialog_loading");
            if (loading != null) {
                activity.getFragmentManager().beginTransaction().remove(loading).commit();
            }
            account.setEmail(email);
            account.setDbCountry(SportConstants.locales[dbCountryIndex]);
            account.setUnitSystem(SportConstants.unitSystems[unitSystemIndex]);

            LocalStorage.saveAccount(activity, account);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!account.getDbCountry().equals(originalDbCountry)) {
                        EdoDatabaseHelper dbHelper = new EdoDatabaseHelper(activity);
                        ScanHistoryStore historyStore = new ScanHistoryStore(dbHelper, account);
                        historyStore.clearHistory();
                        BookmarkStore bookmarkStore = new BookmarkStore(dbHelper, account);
                        bookmarkStore.clearBookmarks();

                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        activity.finish();
                    }
                }
            }, 200);
        }
    }

    @Subscribe
    public void onEvent(ConfirmationEmailResent result) {
        if (result.tag != null && result.tag.equals(TAG)) {
            Toast.makeText(activity, getString(R.string.email_confirm_resent), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent result) {
        if (result.tag != null) {
            if (result.tag.equals(TAG)) {
                showError(result.error.getInternalCode());
            }
        }
    }

    @Subscribe
    public void onEvent(LoggedOut result) {
        if (result.tag != null) {
            if (result.tag.equals(TAG)) {
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));

                startActivity(new Intent(activity, LoginSignupActivity.class));
            }
        }
    }
}
