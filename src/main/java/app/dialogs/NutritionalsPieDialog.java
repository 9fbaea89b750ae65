/*
 * Shows a legend with the carbohydrate, protein and fat percentages passed to newInstance, each
 * inserted into its own localized string. There is no listener, and the single button only closes
 * the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.edo.R;

public class NutritionalsPieDialog extends DialogFragment {

    // Negative or zero values are shown as 0
    private String formatPercentage(double value) {
        return (value > 0) ? String.valueOf(value) : String.valueOf(0);
    }


    public static NutritionalsPieDialog newInstance(double carbos, double proteins, double fats) {

        NutritionalsPieDialog dialog = new NutritionalsPieDialog();
        Bundle bundle = new Bundle();
        bundle.putDouble("carbos", carbos);
        bundle.putDouble("proteins", proteins);
        bundle.putDouble("fats", fats);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build view
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.legend));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_nutritionals_pie,
                getActivity().findViewById(R.id.relative_nutritionals_pie_dialog));

        alert.setView(dialogView);

        // getDouble returns 0.0 for a missing key, so an absent percentage would show as 0.
        Bundle arguments = getArguments();
        TextView textViewCarbos = dialogView.findViewById(R.id.textview_carbos);
        TextView textViewProteins = dialogView.findViewById(R.id.textview_proteins);
        TextView textViewFats = dialogView.findViewById(R.id.textview_fats);
        textViewCarbos.setText(getString(R.string.carbos_percentage, formatPercentage(arguments.getDouble("carbos"))));
        textViewProteins.setText(getString(R.string.proteins_percentage, formatPercentage(arguments.getDouble("proteins"))));
        textViewFats.setText(getString(R.string.fats_percentage, formatPercentage(arguments.getDouble("fats"))));

        // Set dialog buttons
        alert.setPositiveButton(R.string.ok_i_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        return alert.create();
    }
}
