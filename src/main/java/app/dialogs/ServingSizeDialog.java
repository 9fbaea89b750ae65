/*
 * Edits a serving size as a whole number and returns it to the target fragment. newInstance stores
 * the starting size. onCreateDialog pre-fills the field with it and puts the cursor at the end,
 * and onActivityCreated asks for the soft keyboard once the dialog exists. OK parses the text and
 * sends it under "serving_size", and cancel calls onDialogDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import it.edo.R;

import app.listeners.DialogResultListener;

public class ServingSizeDialog extends DialogFragment {

    private DialogResultListener clickListener;


    public static ServingSizeDialog newInstance(int size) {
        ServingSizeDialog dialog = new ServingSizeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("serving_size", size);
        dialog.setArguments(bundle);
        return dialog;
    }


    // Show the soft keyboard when the dialog opens
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateDialog has already run by this point, so getDialog returns the built dialog
        // whose window receives the keyboard mode.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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
        // Eventual starting size value
        int sizeValue = (getArguments().containsKey("serving_size") && getArguments().getInt("serving_size") != 0) ? getArguments().getInt("serving_size") : 0;

        // Build view
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.serving_size));
        alert.setMessage(getString(R.string.serving_size_tutorial));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_serving_size,
                getActivity().findViewById(R.id.linear_serving_size_dialog));

        final EditText sizeField = dialogView.findViewById(R.id.edit_text_serving_size);
        sizeField.setText(String.valueOf(sizeValue));
        // With the cursor at the end, typing appends to the pre-filled number instead of inserting
        // before it.
        sizeField.setSelection(sizeField.getText().length());

        alert.setView(dialogView);

        // Set dialog buttons
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(ServingSizeDialog.this);
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                // Empty or invalid input counts as 0
                int servingSize = 0;
                if (sizeField.getText() != null) {
                    try {
                        // Integer.valueOf accepts an optional sign, so "-5" gives -5. Inputs such
                        // as "", "12g" or an out-of-range "3000000000" throw and become 0.
                        servingSize = Integer.valueOf(sizeField.getText().toString());
                    } catch (NumberFormatException e) {
                        servingSize = 0;
                    }
                }
                // The key is always present in the result, holding 0 when no valid number was
                // typed.
                bundle.putInt("serving_size", servingSize);
                clickListener.onDialogResult(ServingSizeDialog.this, bundle);
            }
        });

        return alert.create();
    }
}
