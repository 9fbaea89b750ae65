/*
 * Lets the user pick one entry of R.array.db_countries and hands the chosen index back together
 * with a caller-chosen id. create stores the title, the id and the starting index in the
 * arguments. onCreateDialog builds a single-choice AlertDialog whose item taps update
 * selectedIndex. OK packs id and index into a Bundle for the target fragment's
 * DialogResultListener, and Cancel reports a dismissal instead.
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

public class CountryPickerDialog extends DialogFragment {
    private DialogResultListener listener;
    /**
     * Position in R.array.db_countries of the current choice; reset from the start argument in
     * onCreateDialog, then replaced by each item tap.
     */
    private int selectedIndex;

    public CountryPickerDialog() {
        this.selectedIndex = 0;
    }

    /**
     * The dialog never interprets id; it is copied unchanged into the result under "id". start is
     * both the preselected row and the value sent if the user taps nothing.
     */
    public static CountryPickerDialog create(String title, int id, int start) {
        CountryPickerDialog countryPickerDialog = new CountryPickerDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("start", start);
        args.putInt("id", id);

        countryPickerDialog.setArguments(args);

        return countryPickerDialog;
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
                listener.onDialogDismiss(CountryPickerDialog.this);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle result = new Bundle();
                result.putInt("id", getArguments().getInt("id"));
                // The list position itself is sent, not the item text: with start 3 and no tap the
                // result holds 3, and a tap on row 7 sends 7.
                result.putInt("db_country_id", selectedIndex);
                listener.onDialogResult(CountryPickerDialog.this, result);
            }
        });
        // Set dialog's content
        builder.setSingleChoiceItems(R.array.db_countries, this.getArguments().getInt("start"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int index) {
                // Only records the tapped row; a single-choice tap does not close the dialog, so
                // the value is sent only when OK is pressed.
                selectedIndex = index;
            }
        });
        // Set the default value in case user does not select anything
        this.selectedIndex = this.getArguments().getInt("start");

        return builder.create();
    }
}
