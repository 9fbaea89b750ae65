/*
 * Collects an email address for a password reset and returns it to the target fragment.
 * newInstance can pre-fill the address. onCreateDialog shows a title, an explanatory message and
 * the email field, then wires the buttons. Reset sends the field's current text under "email", and
 * cancel calls onDialogDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import it.edo.R;

import app.listeners.DialogResultListener;

public class PasswordResetDialog extends DialogFragment {

    /**
     * The target fragment, cast in onAttach and used by both buttons.
     */
    private DialogResultListener clickListener;


    public static PasswordResetDialog newInstance(String email) {
        PasswordResetDialog dialog = new PasswordResetDialog();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            clickListener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Eventual starting email value
        String emailValue = (getArguments().containsKey("email") && getArguments().getString("email") != null) ? getArguments().getString("email") : "";

        // Build view
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.password_reset));
        alert.setMessage(getString(R.string.password_reset_tutorial));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_password_reset,
                getActivity().findViewById(R.id.linear_password_reset_dialog));

        final EditText emailField = dialogView.findViewById(R.id.edit_text_email);
        // The pre-filled address is only a starting value; whatever the field holds when Reset is
        // pressed is what gets sent.
        emailField.setText(emailValue);

        alert.setView(dialogView);

        // Set dialog buttons
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(PasswordResetDialog.this);
            }
        });
        alert.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                // The text is sent as typed, with no trimming or format check, and a null Editable
                // becomes "".
                bundle.putString("email", emailField.getText() != null ? emailField.getText().toString() : "");
                clickListener.onDialogResult(PasswordResetDialog.this, bundle);
            }
        });

        return alert.create();
    }
}
