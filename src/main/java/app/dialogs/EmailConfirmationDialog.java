/*
 * Asks whether to send an email confirmation and reports the answer to the target fragment's
 * DialogResultListener. Send calls onDialogResult, and Cancel calls onDialogDismiss. There is no
 * create method and no arguments, so the title and message come only from string resources.
 * onAttach must have cast the target fragment before any button is pressed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogResultListener;
import it.edo.R;

public class EmailConfirmationDialog extends DialogFragment {
    /**
     * Filled in onAttach from the target fragment; both buttons call through it.
     */
    private DialogResultListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set dialog's title
        builder.setTitle(getString(R.string.email_confirmation));
        // Set dialog's content
        builder.setMessage(getString(R.string.email_confirmation_send_ask));
        // Set the action buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDialogDismiss(EmailConfirmationDialog.this);
            }
        });
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The press itself is the answer, so the result Bundle is null and the listener
                // must not read data from it.
                listener.onDialogResult(EmailConfirmationDialog.this, null);
            }
        });

        return builder.create();
    }
}
