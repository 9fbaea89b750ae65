package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import it.edo.R;

/**
 * Shows the vegetarian legend layout under a Legend title with one acknowledgement button. It uses
 * no arguments and no listener, so its closing is not reported anywhere. The button handler is
 * empty because the press closes the dialog by itself.
 */
public class VegetarianLegendDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set dialog's title
        builder.setTitle(this.getString(R.string.legend));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated anew for each dialog, so no state is shared between showings.
        View dialogView = inflater.inflate(R.layout.dialog_for_vegetarians, (ViewGroup) getActivity().findViewById(R.id.relative_for_vegetarians_dialog));

        builder.setView(dialogView);

        // Set the action buttons
        builder.setPositiveButton(R.string.ok_i_got_it, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing to do; the dialog dismisses itself
            }
        });

        return builder.create();
    }
}
