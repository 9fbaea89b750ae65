/*
 * Shows a title and message with one OK button and tells the target fragment's
 * DialogClickSupportListener when it is pressed. It is built on the androidx DialogFragment,
 * whereas ConfirmDialog uses the framework one. create stores both texts as arguments, which
 * onCreateDialog reads back. onAttach must have taken the listener before OK can be handled.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogClickSupportListener;

/**
 * Counterpart of ConfirmDialog whose target fragment must implement DialogClickSupportListener.
 */
public class SupportConfirmDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Set in onAttach; the OK handler depends on it.
     */
    private DialogClickSupportListener listener;

    public static SupportConfirmDialog create(String dialogTitle, String dialogContent) {
        SupportConfirmDialog confirmDialog = new SupportConfirmDialog();

        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        args.putString("content", dialogContent);

        confirmDialog.setArguments(args);

        // The texts are kept in arguments, so they survive the fragment being recreated.
        return confirmDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the target fragment does not implement DialogClickSupportListener, attaching fails here,
            // before any click.
            this.listener = (DialogClickSupportListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickSupportListener");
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
                // OK counts as a dismissal, so the listener gets no result data.
                listener.onDialogDismiss(SupportConfirmDialog.this);
            }
        });

        return builder.create();
    }
}
