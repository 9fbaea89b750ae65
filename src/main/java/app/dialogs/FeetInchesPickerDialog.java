/*
 * Lets the user choose a length as whole feet plus 0 to 11 inches on two NumberPickers and sends
 * it back as one double with a caller-chosen id. create stores the title, the feet range, the
 * starting feet and inches, and the id. onCreateDialog inflates the layout, configures both
 * pickers from those arguments and recolours their dividers through setDividerColor. Save reads
 * both pickers and calls the target fragment's DialogResultListener, which onAttach must have
 * obtained; Cancel reports a dismissal.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.listeners.DialogResultListener;
import it.edo.R;

import java.lang.reflect.Field;

public class FeetInchesPickerDialog extends DialogFragment {
    /**
     * Log tag used only when a divider cannot be recoloured.
     */
    private static final String TAG = FeetInchesPickerDialog.class.getSimpleName();
    private DialogResultListener listener;

    /**
     * min and max bound only the feet picker, because the inches range is fixed at 0 to 11.
     * startFeet should lie in min..max and startInches in 0..11.
     */
    public static FeetInchesPickerDialog create(String title, int min, int max, int startFeet, int startInches, int id) {
        FeetInchesPickerDialog feetInchesPickerDialog = new FeetInchesPickerDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("min", min);
        args.putInt("max", max);
        args.putInt("startfeet", startFeet);
        args.putInt("startinches", startInches);
        args.putInt("id", id);

        feetInchesPickerDialog.setArguments(args);

        return feetInchesPickerDialog;
    }

    // NumberPicker has no public setter for its divider, so the private drawable is replaced by reflection
    private void setDividerColor(NumberPicker picker, int color) {
        try {
            // The private field is looked up by its name, so a platform NumberPicker without it
            // lands in the catch block.
            Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            selectionDivider.set(picker, new ColorDrawable(color));
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            Log.w(TAG, "Could not set number picker divider color");
            // The failure is only logged; the picker keeps its default divider and the dialog
            // works as usual.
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
        View dialogView = inflater.inflate(R.layout.dialog_feet_inches_picker, (ViewGroup) getActivity().findViewById(R.id.linear_feet_inches_picker_dialog));

        // Feet
        final NumberPicker feetNumberPicker = dialogView.findViewById(R.id.feet_number_picker);
        this.setDividerColor(feetNumberPicker, ContextCompat.getColor(this.getActivity(), R.color.red));
        // The range is set before the value because setValue checks against the picker's current
        // min and max.
        feetNumberPicker.setMinValue(this.getArguments().getInt("min"));
        feetNumberPicker.setMaxValue(this.getArguments().getInt("max"));
        feetNumberPicker.setValue(this.getArguments().getInt("startfeet"));

        // Inches
        final NumberPicker inchesNumberPicker = dialogView.findViewById(R.id.inches_number_picker);
        this.setDividerColor(inchesNumberPicker, ContextCompat.getColor(this.getActivity(), R.color.red));
        inchesNumberPicker.setMinValue(0);
        inchesNumberPicker.setMaxValue(11);
        // With wrapping off, scrolling past 11 stops at 11 instead of jumping back to 0 while the
        // feet stay the same.
        inchesNumberPicker.setWrapSelectorWheel(false);
        inchesNumberPicker.setValue(this.getArguments().getInt("startinches"));

        builder.setView(dialogView);

        // Set the action buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDialogDismiss(FeetInchesPickerDialog.this);
            }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle result = new Bundle();
                // The id from create is echoed unchanged so the listener can tell which value this
                // is.
                result.putInt("id", getArguments().getInt("id"));
                // The value is the text feet + "." + two-digit inches parsed as a double, not a
                // length in feet. 5 ft 6 in gives 5.06, and 5 ft 10 in gives 5.1.
                result.putDouble("value", Double.valueOf(feetNumberPicker.getValue() + "." + String.format("%02d", inchesNumberPicker.getValue())));
                // The listener has to unpack the value by its digits, not read it as feet: 5.1
                // means 5 ft 10 in, and 5 ft 1 in arrives as 5.01.
                listener.onDialogResult(FeetInchesPickerDialog.this, result);
            }
        });

        return builder.create();
    }
}
