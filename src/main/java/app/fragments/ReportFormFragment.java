/*
 * Shows a report form for the product held by the hosting report activity, checks the email and
 * message locally, and submits them through the API client tagged with this class name. Sending is
 * asynchronous: the click handler shows a non-cancelable loading dialog, and the outcome arrives
 * later as a ReportSentEvent or ApiErrorEvent on the event bus, which this fragment listens to
 * from onCreate until onDestroy. Views are bound in onActivityCreated, after onCreateView has
 * stored the root view, and only when a stored account exists; without one, stored data is cleared
 * and the login screen opens.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.dialogs.ConfirmDialog;
import app.dialogs.ProgressMessageDialog;
import events.ApiErrorEvent;
import events.ReportSentEvent;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import utils.NetworkUtils;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ReportActivity;
import it.edo.activities.StewardDoneActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;

public class ReportFormFragment extends Fragment implements DialogResultListener {
	/**
	 * Passed as the request tag to the API client and compared against incoming events, so bus
	 * events meant for other screens are ignored here.
	 */
	private static final String TAG = ReportFormFragment.class.getSimpleName();

	private ReportActivity activity;
	private final EdoApiClient api = new EdoApiClient();

	private Account account;

	private ViewGroup rootView;
	private TextInputLayout emailLayout;
	private TextInputLayout messageLayout;

	private TextInputEditText emailInput;
	private TextInputEditText messageInput;

	/**
	 * Removes the loading dialog by the same tag showSendingDialog uses, then maps the code to a
	 * reaction. Code 0 is the local no-network case passed from the send handler. Codes 20000,
	 * 22000 and 23000 clear preferences, post SessionExpiredEvent and open the login screen
	 * instead of showing a dialog. Any unlisted code falls to the generic error dialog.
	 */
	private void showErrorForCode(int errorCode) {
		Fragment loadingDialog = activity.getFragmentManager().findFragmentByTag("dialog_loading");
		if (loadingDialog != null) {
			activity.getFragmentManager().beginTransaction().remove(loadingDialog).commit();
		}

		switch (errorCode) {
			case 0: // Show generic connection error
				showErrorDialog(getString(R.string.error), getString(R.string.connection_needed));
				break;
			case 11000:
			case 11100:
				showErrorDialog(getString(R.string.error), getString(R.string.please_update));
				break;
			case 20000:
			case 22000:
			case 23000:
				// Clear stored data and go to LoginSignupActivity
				LocalStorage.clearAllPreferences(activity);
				EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
				startActivity(new Intent(activity, LoginSignupActivity.class));
				break;
			case 22100:
				showErrorDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
				break;
			default:
				showErrorDialog(getString(R.string.error), getString(R.string.unknown_error));
		}
	}

	private void bindViews() {
		emailLayout = rootView.findViewById(R.id.input_email);
		messageLayout = rootView.findViewById(R.id.input_message);

		emailInput = (TextInputEditText) emailLayout.getEditText();
		messageInput = (TextInputEditText) messageLayout.getEditText();

		Button sendButton = rootView.findViewById(R.id.button_send);

		// Prefills the email from the account field loaded in onActivityCreated.
		if (LocalStorage.getAccount(activity) != null) {
			emailInput.setText(account.getEmail());
		}

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are checked on every click without stopping at the first failure, so
				// both error labels can show at once.
				boolean isDataVerified = true;

				String email = "";
				if (emailInput != null) {
					email = emailInput.getText().toString();
				}
				if (!isValidEmail(email)) {
					isDataVerified = false;
					emailLayout.setError(getString(R.string.invalid_email));
				} else {
					emailLayout.setError(null);
				}

				String message = "";
				if (messageInput != null) {
					message = messageInput.getText().toString();
				}
				if (!isValidMessage(message)) {
					isDataVerified = false;
					messageLayout.setError(getString(R.string.message_required));
				} else {
					messageLayout.setError(null);

					// Add device model and app version to report
					message = message + " " + getString(R.string.device_app_version, Build.MODEL, Build.VERSION.RELEASE, "6.0.5");
				}

				// The device suffix is added only after the message passed the length check, so
				// the 8-character minimum applies to the user's own text; a 5-character message
				// fails even though the suffix would make it longer.
				if (isDataVerified) {
					// With no network, no request is made and code 0 shows the connection error.
					// With a network, the activity's product id is sent as a string, and the reply
					// comes back later as a bus event.
					if (NetworkUtils.isNetworkAvailable(activity)) {
						showSendingDialog();
						api.submitReport(account.getToken(), String.valueOf(activity.getProductId()), email, message, TAG);
					} else {
						showErrorForCode(0);
					}
				}
			}
		});

		emailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watchers only clear an error once the text becomes valid and never set one,
				// so errors appear only after a send click.
				String email = emailInput.getText().toString();
				if (isValidEmail(email)) {
					emailLayout.setError(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String message = messageInput.getText().toString();
				if (isValidMessage(message)) {
					messageLayout.setError(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private boolean isValidEmail(String email) {
		return (email != null && !email.isEmpty() && NetworkUtils.isValidEmail(email));
	}

	private boolean isValidMessage(String message) {
		// Requires at least 8 characters: "hello" (5) fails, while "hello all" (9) passes.
		return (message != null && !message.isEmpty() && message.length() >= 8);
	}

	private void showErrorDialog(String title, String content) {
		DialogFragment errorDialog = ConfirmDialog.create(title, content);
		// Targets this fragment so the dialog's result and dismiss callbacks reach the
		// DialogResultListener methods, which do nothing here.
		errorDialog.setTargetFragment(this, 0);
		errorDialog.setCancelable(false);
		errorDialog.show(activity.getFragmentManager(), "dialog_error");
	}

	private void showSendingDialog() {
		DialogFragment dialogFragment = ProgressMessageDialog.create(getResources().getString(R.string.report_wait));
		dialogFragment.setCancelable(false);
		// This tag must match the one showErrorForCode looks up to remove the dialog.
		dialogFragment.show(activity.getFragmentManager(), "dialog_loading");
	}

	@Override
	public void onDialogResult(DialogFragment sender, Bundle data) {
	}

	@Override
	public void onDialogDismiss(DialogFragment sender) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (ReportActivity) getActivity();
		// The account is read once here; bindViews and the send handler use this field, including
		// its token.
		account = LocalStorage.getAccount(activity);

		if (account != null) {
			bindViews();
		} else {
			// Clear stored data and go to LoginSignupActivity
			LocalStorage.clearAllPreferences(activity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			startActivity(new Intent(activity, LoginSignupActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDestroy, so bus events reach this fragment for its whole
		// lifetime, not only while its view exists.
		EventBus.INSTANCE.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report, container, false);
		rootView = (ViewGroup) view;
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.INSTANCE.unregister(this);

		super.onDestroy();
	}

	@Subscribe
	public void onEvent(ReportSentEvent reportSentEvent) {
		if (reportSentEvent.tag != null && reportSentEvent.tag.equals(TAG)) {
			// Go to StewardDoneActivity
			startActivity(new Intent(activity, StewardDoneActivity.class));
			activity.finish();
		}
	}

	@Subscribe
	public void onEvent(ApiErrorEvent apiErrorEvent) {
		if (apiErrorEvent.tag != null && apiErrorEvent.tag.equals(TAG)) {
			// The error's internal code decides the reaction in showErrorForCode.
			showErrorForCode(apiErrorEvent.error.getInternalCode());
		}
	}

}
