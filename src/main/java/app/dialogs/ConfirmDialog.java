/*
 * Shows a titled message with a single OK button and tells the target fragment when it is pressed.
 * create puts the title and content into the fragment arguments, and onCreateDialog reads them
 * back to build the AlertDialog. onAttach must already have cast the target fragment to
 * DialogResultListener, because the OK handler calls it. The caller therefore sets the target
 * fragment before the dialog attaches.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogResultListener;

public class ConfirmDialog extends DialogFragment {
    /**
     * Taken from the target fragment in onAttach; the OK handler reaches the caller only through
     * this field.
     */
    private DialogResultListener listener;

    public static ConfirmDialog create(String dialogTitle, String dialogContent) {
        ConfirmDialog confirmDialog = new ConfirmDialog();

        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        args.putString("content", dialogContent);

        // The texts go into the arguments rather than fields because the framework keeps arguments
        // when it recreates the fragment.
        confirmDialog.setArguments(args);

        return confirmDialog;
    }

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
        builder.setTitle(this.getArguments().getString("title"));
        // Set dialog's content
        builder.setMessage(this.getArguments().getString("content"));
        // Set the action buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK is reported as a dismissal, so the listener receives no Bundle at all.
                listener.onDialogDismiss(ConfirmDialog.this);
            }
        });

        return builder.create();
    }
}
