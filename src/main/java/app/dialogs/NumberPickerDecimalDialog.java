/*
 * Lets the user choose a number with one decimal digit, using one NumberPicker for the whole part
 * and one for tenths, and returns it as a double with a caller-chosen id. create stores the title,
 * range, starting whole and decimal values, an optional unit label, and the id. onCreateDialog
 * configures both pickers, recolours their dividers and shows the unit only when one was given.
 * Save joins the two pickers into a Bundle for the target fragment's DialogResultListener; Cancel
 * reports a dismissal.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.listeners.DialogResultListener;
import it.edo.R;

import java.lang.reflect.Field;

public class NumberPickerDecimalDialog extends DialogFragment {
    private static final String TAG = NumberPickerDecimalDialog.class.getSimpleName();
    private DialogResultListener listener;

    /**
     * min and max limit only the whole part, and the decimal digit always runs 0 to 9, so min 40
     * and max 150 allow 40.0 up to 150.9. startDecimal should be a single digit.
     */
    public static NumberPickerDecimalDialog create(String title, int min, int max, int start, int startDecimal, String unit, int id) {
        NumberPickerDecimalDialog numberPickerDecimalDialog = new NumberPickerDecimalDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("min", min);
        args.putInt("max", max);
        args.putInt("start", start);
        args.putInt("startdecimal", startDecimal);
        args.putString("unit", unit);
        args.putInt("id", id);

        numberPickerDecimalDialog.setArguments(args);

        return numberPickerDecimalDialog;
    }

    // NumberPicker has no public setter for its divider, so the private drawable is replaced by reflection
    private void setDividerColor(NumberPicker picker, int color) {
        try {
            // The divider field is private, so it is found by name; if the platform class lacks
            // it, the catch block below handles that.
            Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            selectionDivider.set(picker, new ColorDrawable(color));
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            Log.w(TAG, "Could not set number picker divider color");
            // The failure is only logged; the picker still works with its default divider.
            e.printStackTrace();
        }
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

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_number_picker_decimal, (ViewGroup) getActivity().findViewById(R.id.linear_number_picker_decimal_dialog));

        final NumberPicker numberPicker = dialogView.findViewById(R.id.number_picker);
        this.setDividerColor(numberPicker, ContextCompat.getColor(this.getActivity(), R.color.red));
        numberPicker.setMinValue(this.getArguments().getInt("min"));
        numberPicker.setMaxValue(this.getArguments().getInt("max"));
        // The range must be in place before the value, since setValue measures it against the
        // current min and max.
        numberPicker.setValue(this.getArguments().getInt("start"));

        final NumberPicker decimalPicker = dialogView.findViewById(R.id.number_picker_decimal);
        this.setDividerColor(decimalPicker, ContextCompat.getColor(this.getActivity(), R.color.red));
        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(9);
        // Wrapping is off, so rolling past 9 stops there instead of returning to 0 while the whole
        // part stays unchanged.
        decimalPicker.setWrapSelectorWheel(false);
        decimalPicker.setValue(this.getArguments().getInt("startdecimal"));

        // A missing or null unit reads as the default empty string, so create(..., null, id)
        // leaves the unit view as the layout defines it.
        if (!this.getArguments().getString("unit", "").equals("")) {
            TextView unit = dialogView.findViewById(R.id.textview_unit);
            unit.setText(this.getArguments().getString("unit"));
            unit.setVisibility(View.VISIBLE);
        }

        builder.setView(dialogView);

        // Set the action buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDialogDismiss(NumberPickerDecimalDialog.this);
            }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle result = new Bundle();
                // The caller's id is sent back unchanged beside the value.
                result.putInt("id", getArguments().getInt("id"));
                // The parts are joined as text and then parsed: whole 72 with digit 5 gives
                // "72.5", which is 72.5, and whole -1 with digit 5 gives -1.5.
                result.putDouble("value", Double.valueOf(numberPicker.getValue() + "." + decimalPicker.getValue()));
                listener.onDialogResult(NumberPickerDecimalDialog.this, result);
            }
        });

        return builder.create();
    }
}
