/*
 * Offers the entries of the unit_systems array as a single-choice list and returns the chosen
 * index, with a caller id, to the target fragment. Item taps only record the index in
 * selectedUnitSystem. OK sends "id" and "unit_system_id", and cancel calls onDialogDismiss.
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

public class UnitSystemDialog extends DialogFragment {

    private DialogResultListener clickListener;
    /**
     * Index of the checked item in unit_systems. It is reset to the start argument each time the
     * dialog is built and changed by item taps.
     */
    private int selectedUnitSystem = 0;


    public static UnitSystemDialog newInstance(String pickerTitle, int recipientId, int startSelectedUnitSystem) {
        UnitSystemDialog dialog = new UnitSystemDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", pickerTitle);
        bundle.putInt("start", startSelectedUnitSystem);
        bundle.putInt("id", recipientId);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            clickListener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build view
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getArguments().getString("title"));

        // Set dialog buttons
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(UnitSystemDialog.this);
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", getArguments().getInt("id"));
                // Index into unit_systems, so tapping the first item and then OK sends 0.
                bundle.putInt("unit_system_id", selectedUnitSystem);
                clickListener.onDialogResult(UnitSystemDialog.this, bundle);
            }
        });

        // Tapping an item checks it and updates the field but does not close the dialog; the
        // choice is sent only on OK.
        alert.setSingleChoiceItems(R.array.unit_systems, getArguments().getInt("start"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedUnitSystem = i;
            }
        });

        // Without this, pressing OK with no tap would send 0 instead of the pre-checked item. For
        // example, with start 2, no tap and OK, the result is 2.
        selectedUnitSystem = getArguments().getInt("start");

        return alert.create();
    }
}
