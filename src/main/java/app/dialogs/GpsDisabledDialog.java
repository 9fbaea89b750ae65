/*
 * Tells the user that GPS is off and reports the choice to a DialogResultListener. Unlike the
 * other dialogs here, it takes the listener from the hosting activity rather than a target
 * fragment. It also builds the framework android.app.AlertDialog instead of the androidx one. The
 * R.string.go_to_settings button calls onDialogResult with no data, and what happens next is left
 * to the listener; Cancel calls onDialogDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.listeners.DialogResultListener;
import it.edo.R;

public class GpsDisabledDialog extends DialogFragment {
    private DialogResultListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity itself must implement DialogResultListener, or attaching throws
            // ClassCastException before the dialog is shown.
            this.listener = (DialogResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement interface DialogClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set dialog's title
        builder.setTitle(getString(R.string.gps_disabled));
        // Set dialog's content
        builder.setMessage(getString(R.string.gps_enable_ask));
        // Set the action buttons
        builder.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               listener.onDialogDismiss(GpsDisabledDialog.this);
           }
        });
        // Set the action buttons
        builder.setPositiveButton(R.string.go_to_settings,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No Bundle is sent; the button press alone is the result.
                listener.onDialogResult(GpsDisabledDialog.this, null);
            }
        });

        return builder.create();
    }
}
