/*
 * Shows an OK/cancel alert with a title and message passed through newInstance, and reports the
 * answer to the hosting activity rather than to a target fragment. OK calls onDialogResult with no
 * bundle, and cancel calls onDialogDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogResultListener;

public class MessageDialog extends DialogFragment {

    private DialogResultListener clickListener;


    public static MessageDialog newInstance(String title, String content) {
        MessageDialog dialog = new MessageDialog();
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
            // The listener is the activity this dialog attaches to, unlike the target-fragment
            // dialogs here, so that activity must implement DialogResultListener or attaching
            // throws.
            clickListener = (DialogResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement interface DialogClickListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Title and content are read back from the arguments stored by newInstance.
        alert.setTitle(getArguments().getString("title"));
        alert.setMessage(getArguments().getString("content"));
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogResult(MessageDialog.this, null);
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(MessageDialog.this);
            }
        });

        return alert.create();
    }
}
