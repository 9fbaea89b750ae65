package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputEditText;

import org.greenrobot.eventbus.Subscribe;
import app.dialogs.ConfirmDialog;
import app.dialogs.PasswordResetDialog;
import app.dialogs.ProgressMessageDialog;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import bus.EventBus;
import events.ApiErrorEvent;
import events.LoggedIn;
import events.PasswordReset;
import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.SignupActivity;
import it.edo.activities.WizardActivity;
import it.edo.http.EdoApiClient;

import java.util.Arrays;
import java.util.Locale;

/**
 * Log-in form: e-mail and password through EdoApiClient.login, Facebook's access token through
 * EdoApiClient.loginWithFacebook, a link to sign-up and a password reset through
 * PasswordResetDialog. Replies are matched by TAG.
 */
public class LoginFragment extends Fragment implements DialogResultListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private ViewGroup rootView;
    private LoginSignupActivity activity;
    private final EdoApiClient apiClient = new EdoApiClient();
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private void bindViews() {
        emailInput = rootView.findViewById(R.id.edit_text_email);
        passwordInput = rootView.findViewById(R.id.edit_text_password);

        rootView.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(null);
            }
        });
        rootView.findViewById(R.id.button_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("public_profile", "email"));
            }
        });
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                login(result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showErrorDialog(error.getMessage());
            }
        });
        rootView.findViewById(R.id.textview_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordResetDialog dialog = PasswordResetDialog.newInstance(emailInput.getText().toString());
                dialog.setTargetFragment(LoginFragment.this, 0);
                dialog.show(activity.getFragmentManager(), "dialog_password_reset");
            }
        });
        rootView.findViewById(R.id.button_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SignupActivity.class));
            }
        });
    }

    /**
     * The server checks the e-mail and password, or Facebook's access token where one is given;
     * its reply comes back as LoggedIn or ApiErrorEvent.
     */
    private void login(String facebookToken) {
        showLoadingDialog(getString(R.string.login_wait));
        // A stored purchase goes along, as on sign-up, so the server can validate it: a() is
        // its JSON and f() its signature.
        Purchase purchase = LocalStorage.getIabPurchase(activity);
        String purchaseJson = null;
        String purchaseSignature = null;
        if (purchase != null) {
            purchaseJson = purchase.a();
            purchaseSignature = purchase.f();
        }
        if (facebookToken != null) {
            apiClient.loginWithFacebook(facebookToken, purchaseJson, purchaseSignature, "android", 19029, TAG);
        } else {
            apiClient.login(emailInput.getText().toString(), passwordInput.getText().toString(),
                    purchaseJson, purchaseSignature, "android", 19029, TAG);
        }
    }

    /**
     * The loading dialog is removed first so that it never stays over the error dialog.
     */
    private void showErrorDialog(String message) {
        dismissLoadingDialog();
        ConfirmDialog dialog = ConfirmDialog.create(getString(R.string.error), message);
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "dialog_error");
    }

    private void showLoadingDialog(String message) {
        ProgressMessageDialog dialog = ProgressMessageDialog.create(message);
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "dialog_loading");
    }

    private void dismissLoadingDialog() {
        Fragment progressDialog = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (progressDialog != null) {
            activity.getFragmentManager().beginTransaction().remove(progressDialog).commit();
        }
    }

    /**
     * PasswordResetDialog's reset button: the bundle carries the e-mail typed.
     */
    @Override
    public void onDialogResult(DialogFragment dialog, Bundle result) {
        showLoadingDialog(getString(R.string.password_reset_wait));
        String language = Locale.getDefault().getLanguage().equals("it") ? "it" : "en-GB";
        apiClient.resetPassword(result.getString("email"), language, TAG);
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog) {
    }

    /**
     * Facebook's log-in answers here; the CallbackManager hands it to the callback registered in
     * bindViews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LoginSignupActivity) getActivity();
        bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /**
     * The account is saved (the wizard needs its token too), then Home opens for a profiled
     * account and the Wizard otherwise, as on start-up. A new task leaves no earlier screen
     * behind.
     */
    @Subscribe
    public void onEvent(LoggedIn event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            dismissLoadingDialog();
            LocalStorage.saveAccount(activity, event.account);
            Intent intent;
            if (event.account.getProfiled()) {
                intent = new Intent(activity, HomeActivity.class);
            } else {
                intent = new Intent(activity, WizardActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            activity.finish();
        }
    }

    @Subscribe
    public void onEvent(PasswordReset event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            dismissLoadingDialog();
            Toast.makeText(activity, getString(R.string.password_reset_sent), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code 0 is a request that never reached the server. Otherwise (a wrong password and the
     * like) the server's own message is shown.
     */
    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            showErrorDialog(event.error.getInternalCode() == 0 ? getString(R.string.connection_needed) : event.error.getMessage());
        }
    }
}
