/*
 * Lets the user pick a whole number in a range and returns it, with a caller-chosen id, to the
 * target fragment. newInstance packs the title, bounds, start value, optional unit label and id
 * into the arguments. onCreateDialog inflates the picker layout, applies those values, tints the
 * picker divider through reflection and wires the buttons. Save sends a bundle holding the id and
 * the picked value, and cancel calls onDialogDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import it.edo.R;

import java.lang.reflect.Field;

import app.listeners.DialogResultListener;

public class NumberPickerDialog extends DialogFragment {

    /**
     * The target fragment, cast in onAttach and read by both button handlers.
     */
    private DialogResultListener clickListener;

    private static final String TAG = NumberPickerDialog.class.getSimpleName();


    /**
     * recipientId is never displayed. Save echoes it back under "id" next to the value, so an id
     * of 3 comes back as 3.
     */
    public static NumberPickerDialog newInstance(String pickerTitle, int min, int max, int start, String units, int recipientId) {
        NumberPickerDialog dialog = new NumberPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", pickerTitle);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        bundle.putInt("start", start);
        bundle.putString("unit", units);
        bundle.putInt("id", recipientId);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Set the number picker divider color through reflection
     *
     * @param picker
     * @param color
     */
    private void setDividerColor(NumberPicker picker, int color) {
        try {
            // mSelectionDivider is a private field of the framework NumberPicker, so whether it
            // exists depends on the platform. If the lookup or the write fails, the error is
            // logged and the picker keeps its own divider.
            Field numberPickerDividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
            numberPickerDividerField.setAccessible(true);
            ColorDrawable dividerDrawable = new ColorDrawable(color);
            numberPickerDividerField.set(picker, dividerDrawable);
        } catch (NoSuchFieldException|IllegalArgumentException|IllegalAccessException e) {
            Log.e(TAG, "Could not set number picker divider color");
            e.printStackTrace();
        }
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
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_picker,
                getActivity().findViewById(R.id.linear_number_picker_dialog));

        // Set number picker values from bundle content
        final NumberPicker numberPicker = dialogView.findViewById(R.id.number_picker);
        setDividerColor(numberPicker, ContextCompat.getColor(getActivity(), R.color.red));
        // Both bounds are set before the value, so the start value is applied against the final
        // range. For example, min 1, max 10 and start 4 shows 4.
        numberPicker.setMinValue(getArguments().getInt("min"));
        numberPicker.setMaxValue(getArguments().getInt("max"));
        numberPicker.setValue(getArguments().getInt("start"));

        // If supplied, show unit message
        if (!getArguments().getString("unit", "").equals("")) {
            TextView textUnit = dialogView.findViewById(R.id.textview_unit);
            textUnit.setText(getArguments().getString("unit"));
            textUnit.setVisibility(View.VISIBLE);
        }

        alert.setView(dialogView);

        // Set dialog buttons
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clickListener.onDialogDismiss(NumberPickerDialog.this);
            }
        });
        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", getArguments().getInt("id"));
                // The int is stored as a double, so the listener has to read it with getDouble;
                // picking 7 yields 7.0.
                bundle.putDouble("value", numberPicker.getValue());
                clickListener.onDialogResult(NumberPickerDialog.this, bundle);
            }
        });

        return alert.create();
    }
}
