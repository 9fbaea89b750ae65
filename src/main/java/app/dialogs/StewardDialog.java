/*
 * Tells the user a product is missing from the database and asks for photo help, with a checkbox
 * whose state is reported live to the target fragment. onAttach requires the target to implement
 * both DialogResultListener and CheckedChangeListener. The checkbox calls onDialogCheckedChanged
 * on every toggle, independent of the buttons. The positive button calls onDialogResult with no
 * bundle, and the negative one calls onDialogDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import it.edo.R;

import java.util.Locale;

import app.listeners.CheckedChangeListener;
import app.listeners.DialogResultListener;

public class StewardDialog extends DialogFragment {

    // Target fragment listeners
    private DialogResultListener clickListener;
    /**
     * Fed by the checkbox. It is separate from clickListener, though both come from the same
     * target fragment.
     */
    private CheckedChangeListener checkedListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Each interface is cast on its own, so the exception names the one the target lacks.
            clickListener = (DialogResultListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface DialogClickListener");
        }
        try {
            checkedListener = (CheckedChangeListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + "must implement interface CheckedChangeListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build view
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.product_not_in_database));
        alert.setMessage(getString(R.string.help_us_with_photos_ask));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_steward,
                getActivity().findViewById(R.id.linear_steward_dialog));
        alert.setView(dialogView);

        // Ask to be a steward checkbox and listener
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Fires on every change, so the listener sees each toggle even if the user then
                // declines.
                checkedListener.onDialogCheckedChanged(StewardDialog.this, checked);
            }
        });

        // Set dialog buttons
        alert.setNegativeButton(getString(R.string.not_now).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(StewardDialog.this);
            }
        });
        alert.setPositiveButton(getString(R.string.yeah_sure_exclamation).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogResult(StewardDialog.this, null);
            }
        });


        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button can only be looked up after the dialog is shown; the negative one is
                // grayed to set it apart from the positive one.
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_8));
            }
        });
        return dialog;
    }
}
