/*
 * Shows an indeterminate progress spinner with a message taken from the fragment arguments. It has
 * no buttons and no listener, so it reports nothing back to the caller.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressMessageDialog extends DialogFragment {

    public static ProgressMessageDialog create(String dialogContent) {
        ProgressMessageDialog progressDialog = new ProgressMessageDialog();

        Bundle args = new Bundle();
        args.putString("content", dialogContent);

        progressDialog.setArguments(args);

        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(this.getArguments().getString("content"));
        // Because it is indeterminate, no percentage is shown, and none has to be updated.
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }
}
