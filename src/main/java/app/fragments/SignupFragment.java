/*
 * Runs the signup form. It checks the email, password and confirmation when the signup button is
 * tapped, and if they are valid and a network is up, it shows a loading dialog and asks the API
 * client to create the account, passing any stored in-app purchase data. Results come back later
 * as bus events. The fragment registers in onCreate and unregisters in onDestroy, and it handles
 * only events whose sender or tag equals TAG. On success the account is saved and the wizard
 * opens; on an API error the error code is turned into a dialog or a session reset.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.Purchase;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.Subscribe;
import app.dialogs.ConfirmDialog;
import app.dialogs.ProgressMessageDialog;
import app.prefs.LocalStorage;
import bus.EventBus;
import events.AccountCreated;
import events.ApiErrorEvent;
import events.SessionExpiredEvent;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.SignupActivity;
import it.edo.activities.WizardActivity;
import it.edo.http.EdoApiClient;
import app.listeners.DialogResultListener;
import utils.NetworkUtils;

import java.util.Locale;

/**
 * Signup form: validates input locally, sends the request through EdoApiClient, and handles the
 * outcome through bus events tagged with TAG.
 */
public class SignupFragment extends Fragment implements DialogResultListener {

    /**
     * TAG is sent as the request source and compared against incoming events, so account or error
     * events posted for other screens are ignored here.
     */
    private static final String TAG = SignupFragment.class.getSimpleName();

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private TextInputEditText confirmInput;
    private ViewGroup rootView;
    private SignupActivity activity;
    /**
     * The call to createAccount uses no return value; its outcome is handled in the two onEvent
     * methods.
     */
    private final EdoApiClient apiClient = new EdoApiClient();

    /**
     * Removes the "dialog_loading" spinner before reacting, so an error dialog or a screen change
     * never sits under a stale spinner. Code 0 is also used locally when no network is available.
     */
    private void showErrorForCode(int errorCode) {
        Fragment progressDialog = this.activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (progressDialog != null) {
            this.activity.getFragmentManager().beginTransaction().remove(progressDialog).commit();
        }

        switch (errorCode) {
            case 0:
                this.showErrorDialog(this.getString(R.string.error), this.getString(R.string.connection_needed));
                break;
            // Codes 11000 and 11100 both map to the please_update message.
            case 11000:
            case 11100:
                this.showErrorDialog(this.getString(R.string.error), this.getString(R.string.please_update));
                break;
            case 12000:
                this.showErrorDialog(this.getString(R.string.error), this.getString(R.string.email_not_available));
                break;
            case 20000:
            case 22000:
            case 23000:
                // For these three codes no dialog is shown. All preferences are wiped, a
                // SessionExpiredEvent tagged with TAG is posted, and the login/signup screen is
                // started.
                LocalStorage.clearAllPreferences(this.activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(this.activity, LoginSignupActivity.class));
                break;
            case 22100:
                this.showErrorDialog(this.getString(R.string.under_maintenance_dot), this.getString(R.string.under_maintenance_try_later));
                break;
            // Any code not listed, including negative ones, falls back to the unknown_error
            // message.
            default:
                this.showErrorDialog(this.getString(R.string.error), this.getString(R.string.unknown_error));
        }

    }

    private void bindViews() {
        this.emailLayout = this.rootView.findViewById(R.id.input_email);
        this.passwordLayout = this.rootView.findViewById(R.id.input_password);
        this.confirmLayout = this.rootView.findViewById(R.id.input_password_confirm);
        this.emailInput = this.rootView.findViewById(R.id.edit_text_email);
        this.passwordInput = this.rootView.findViewById(R.id.edit_text_password);
        this.confirmInput = this.rootView.findViewById(R.id.edit_text_password_confirm);
        Button signupBtn = this.rootView.findViewById(R.id.button_signup);
        signupBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A missing input view counts as an empty string, which then fails validation
                // instead of throwing.
                String email = SignupFragment.this.emailInput != null ? SignupFragment.this.emailInput.getText().toString() : "";
                // All three fields are checked even after one fails, so every field error shows at
                // once.
                boolean hasErrors = false;
                if (!SignupFragment.this.isValidEmail(email)) {
                    SignupFragment.this.emailLayout.setError(SignupFragment.this.getString(R.string.invalid_email));
                    hasErrors = true;
                } else {
                    SignupFragment.this.emailLayout.setError(null);
                }

                String password = SignupFragment.this.passwordInput != null ? SignupFragment.this.passwordInput.getText().toString() : "";
                if (!SignupFragment.this.isValidPassword(password)) {
                    SignupFragment.this.passwordLayout.setError(SignupFragment.this.getString(R.string.password_min_length));
                    hasErrors = true;
                } else {
                    SignupFragment.this.passwordLayout.setError(null);
                }

                String passwordConfirm = SignupFragment.this.confirmInput != null ? SignupFragment.this.confirmInput.getText().toString() : "";
                // An empty confirmation is treated as a mismatch even when the password is also
                // empty. For example, both fields "" still sets password_mismatch.
                if (!passwordConfirm.isEmpty() && password.equals(passwordConfirm)) {
                    SignupFragment.this.confirmLayout.setError(null);
                } else {
                    SignupFragment.this.confirmLayout.setError(SignupFragment.this.getString(R.string.password_mismatch));
                    hasErrors = true;
                }

                // The request is sent only when no field error was set in this tap.
                if (!hasErrors) {
                    if (NetworkUtils.isNetworkAvailable(SignupFragment.this.activity)) {
                        SignupFragment.this.showLoadingDialog();
                        Purchase purchase = LocalStorage.getIabPurchase(SignupFragment.this.activity);
                        // Only a default locale language of exactly "it" sends "it"; any other,
                        // e.g. "fr" or "de", sends "en-GB".
                        String language = Locale.getDefault().getLanguage().equals("it") ? "it" : "en-GB";
                        String purchaseId = null;
                        String receipt = null;
                        String source = TAG;
                        // With no stored purchase, both purchaseId and receipt go to the server as
                        // null.
                        if (purchase != null) {
                            purchaseId = purchase.a();
                            receipt = purchase.f();
                        }

                        // The literal "android" and 19029 are passed as they stand. source is TAG,
                        // so the AccountCreated or ApiErrorEvent that follows is picked up by this
                        // fragment.
                        SignupFragment.this.apiClient.createAccount(email, password, purchaseId, receipt, "android", 19029, language, source);
                    } else {
                        SignupFragment.this.showErrorForCode(0);
                    }
                }

            }
        });
        // These watchers only clear an error once the text becomes valid and never set one, so
        // errors appear or update only when the button is tapped.
        this.emailInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = SignupFragment.this.emailInput.getText().toString();
                if (SignupFragment.this.isValidEmail(email)) {
                    SignupFragment.this.emailLayout.setError(null);
                }

            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = SignupFragment.this.passwordInput.getText().toString();
                if (SignupFragment.this.isValidPassword(password)) {
                    SignupFragment.this.passwordLayout.setError(null);
                }

            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.confirmInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password is re-read on each confirmation change, so the comparison uses the
                // current password, not the one from the last tap.
                String password = SignupFragment.this.passwordInput.getText().toString();
                String confirm = SignupFragment.this.confirmInput.getText().toString();
                if (!confirm.isEmpty() && password.equals(confirm)) {
                    SignupFragment.this.confirmLayout.setError(null);
                }

            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }


    private boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && NetworkUtils.isValidEmail(email);
    }

    private boolean isValidPassword(String password) {
        // Eight characters is the minimum: "abcdefg" (7) fails and "abcdefgh" (8) passes.
        return password != null && !password.isEmpty() && password.length() >= 8;
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. Its target is this fragment, so
     * results go to onDialogResult and onDialogDismiss, which take no action.
     */
    private void showErrorDialog(String title, String message) {
        ConfirmDialog dialog = ConfirmDialog.create(title, message);
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(this.activity.getFragmentManager(), "dialog_error");
    }

    private void showLoadingDialog() {
        ProgressMessageDialog dialog = ProgressMessageDialog.create(this.getResources().getString(R.string.signup_wait));
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        // This tag must match the lookup in showErrorForCode, or the spinner would stay up after
        // an error.
        dialog.show(this.activity.getFragmentManager(), "dialog_loading");
    }

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle params) {
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a SignupActivity; any other host throws
        // ClassCastException. bindViews runs here because rootView is set earlier in onCreateView.
        this.activity = (SignupActivity) this.getActivity();
        this.bindViews();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any request can be sent, so a fast reply is not missed.
        EventBus.INSTANCE.register(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        // rootView is kept for bindViews, which looks up every input and the button through it.
        this.rootView = (ViewGroup) view;
        return view;
    }

    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AccountCreated event) {
        if (event.sender != null && event.sender.equals(TAG)) {
            // The account is saved before the wizard starts. Finishing the host activity drops the
            // signup screen from the back stack.
            LocalStorage.saveAccount(this.activity, event.account);
            startActivity(new Intent(this.activity, WizardActivity.class));
            this.activity.finish();
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            // The API error's internal code goes through the same mapping used for the local
            // no-network case.
            this.showErrorForCode(event.error.getInternalCode());
        }

    }
}
