/*
 * Asks for a password in an inflated text field and hands it to the target fragment. The dialog
 * takes no arguments, so it has no factory method. OK sends the typed text under "password", and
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

public class PasswordDialog extends DialogFragment {

    private DialogResultListener clickListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The target fragment must implement DialogResultListener; otherwise attaching fails
            // with a ClassCastException that names it.
            clickListener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build view
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.password));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_password,
                getActivity().findViewById(R.id.linear_password_dialog));

        // Final so that the OK handler reads the field's text at click time, not when the dialog
        // is built.
        final EditText passwordField = dialogView.findViewById(R.id.edit_text_password);

        alert.setView(dialogView);

        // Set dialog buttons
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(PasswordDialog.this);
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                // A null Editable is sent as "", so "password" is always present and non-null,
                // though it may be empty.
                bundle.putString("password", passwordField.getText() != null ? passwordField.getText().toString() : "");
                clickListener.onDialogResult(PasswordDialog.this, bundle);
            }
        });

        return alert.create();
    }
}
