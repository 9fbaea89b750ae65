package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogResultListener;
import it.edo.R;

/**
 * Lets the user pick one entry of R.array.sports and returns the chosen index along with a
 * caller-chosen id. create stores the title, the id and the starting index. onCreateDialog builds
 * a single-choice list whose taps update selectedIndex. OK sends id and index to the target
 * fragment's DialogResultListener, and Cancel reports a dismissal.
 */
public class SportPickerDialog extends DialogFragment {
    private DialogResultListener listener;
    /**
     * Position in R.array.sports of the current choice; set from start in onCreateDialog, then by
     * each tap.
     */
    private int selectedIndex;

    public SportPickerDialog() {
        this.selectedIndex = 0;
    }

    /**
     * id is never read by the dialog; it comes back untouched under "id". start preselects a row
     * and is sent if nothing is tapped.
     */
    public static SportPickerDialog create(String title, int id, int start) {
        SportPickerDialog sportPickerDialog = new SportPickerDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("start", start);
        args.putInt("id", id);

        sportPickerDialog.setArguments(args);

        return sportPickerDialog;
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
        // Set the action buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDialogDismiss(SportPickerDialog.this);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle result = new Bundle();
                result.putInt("id", getArguments().getInt("id"));
                // The row position goes out under "exercise_id": start 2 with no tap sends 2, and
                // a tap on row 5 sends 5.
                result.putInt("exercise_id", selectedIndex);
                listener.onDialogResult(SportPickerDialog.this, result);
            }
        });
        // Set dialog's content
        builder.setSingleChoiceItems(R.array.sports, this.getArguments().getInt("start"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int index) {
                // Only records the row; a tap leaves the dialog open until OK or Cancel.
                selectedIndex = index;
            }
        });
        // Set the default value in case user does not select anything
        this.selectedIndex = this.getArguments().getInt("start");

        return builder.create();
    }
}
