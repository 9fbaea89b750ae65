/*
 * Shows one editable email field, prefilled from the arguments, and returns the text as it stands
 * when OK is pressed. create stores the starting address. onCreateDialog inflates
 * R.layout.dialog_email and fills its EditText, and the OK handler reads that same EditText into a
 * Bundle for the target fragment's DialogResultListener. Cancel reports a dismissal and sends no
 * text.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogResultListener;
import it.edo.R;

public class EmailDialog extends DialogFragment {
    private DialogResultListener listener;

    /**
     * A null email is stored as is; onCreateDialog turns a missing or null value into an empty
     * field.
     */
    public static EmailDialog create(String email) {
        EmailDialog emailDialog = new EmailDialog();

        Bundle args = new Bundle();
        args.putString("email", email);

        emailDialog.setArguments(args);

        return emailDialog;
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
        // Falls back to an empty string when the key is absent or holds null, so create(null) and
        // a fragment built without create both open with a blank field.
        String email = this.getArguments().containsKey("email") && this.getArguments().getString("email") != null
                ? this.getArguments().getString("email") : "";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set dialog's title
        builder.setTitle(getString(R.string.email));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_email, (ViewGroup) getActivity().findViewById(R.id.linear_email_dialog));

        // Final so the OK handler can read whatever the user has typed at the moment of the press.
        final EditText editText = dialogView.findViewById(R.id.edit_text_email);
        editText.setText(email);

        builder.setView(dialogView);

        // Set the action buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDialogDismiss(EmailDialog.this);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle result = new Bundle();
                // The text is passed on as typed with no format check; an empty field yields ""
                // rather than null.
                result.putString("email", editText.getText() != null ? editText.getText().toString() : "");
                listener.onDialogResult(EmailDialog.this, result);
            }
        });

        return builder.create();
    }
}
