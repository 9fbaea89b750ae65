/*
 * Shows an alert with a caller-given title and message and three buttons, and reports the choice
 * to the fragment set as its target. newInstance stores the two texts in the arguments bundle.
 * onAttach takes the target fragment as the listener. onCreateDialog reads the texts back and
 * wires the buttons: exit calls onDialogDismiss, retry calls onDialogResult with no bundle, and
 * cancel only closes the dialog. The button colors are applied once the dialog is shown.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import it.edo.R;

import app.listeners.DialogResultListener;

public class ExitRetryDialog extends DialogFragment {

    /**
     * Set in onAttach from the target fragment, so the target has to be assigned before the dialog
     * attaches; both reporting buttons read it.
     */
    private DialogResultListener clickListener;


    public static ExitRetryDialog newInstance(String title, String content) {
        ExitRetryDialog dialog = new ExitRetryDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A non-null target that does not implement DialogResultListener fails this cast, and
            // the failure is rethrown with the target's description.
            clickListener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getArguments().getString("title"));
        alert.setMessage(getArguments().getString("content"));
        alert.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(ExitRetryDialog.this);
            }
        });
        alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogResult(ExitRetryDialog.this, null);
            }
        });
        alert.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons can only be reached once the dialog is shown, so they are colored in
                // the show listener: cancel is gray, retry and exit are red.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_8));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            }
        });
        return dialog;
    }
}
