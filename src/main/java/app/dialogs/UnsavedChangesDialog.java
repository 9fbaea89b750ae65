/*
 * Builds an alert with save and discard buttons and sends each click to the DialogResultListener
 * taken from the target fragment. onAttach runs before onCreateDialog, so the listener is set
 * before any button can be pressed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import it.edo.R;

import app.listeners.DialogResultListener;

/**
 * Asked when leaving a screen with unsaved changes. Save reports to the target fragment as a
 * dismissal; discard reports a result with a null bundle.
 */
public class UnsavedChangesDialog extends DialogFragment {

    private DialogResultListener clickListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a non-null target that does not implement DialogResultListener reaches the catch.
        try {
            // The target fragment must be set before showing.
            clickListener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.unsaved_changes);
        alert.setMessage(R.string.unsaved_changes_message);
        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Save goes through onDialogDismiss, so a listener tells save from discard by
                // which method is called, not by the bundle.
                clickListener.onDialogDismiss(UnsavedChangesDialog.this);
            }
        });
        alert.setNegativeButton(R.string.unsaved_changes_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null bundle marks discard, so a listener must check for null before reading
                // it.
                clickListener.onDialogResult(UnsavedChangesDialog.this, null);
            }
        });

        // AlertDialog dismisses itself after either button's handler runs.
        return alert.create();
    }
}
