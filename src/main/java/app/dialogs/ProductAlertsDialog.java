/*
 * Lists the alert strings given to newInstance in a dialog with a warning icon and a single
 * acknowledge button. The strings travel in the arguments as a string list and are bound to the
 * inflated ListView through an ArrayAdapter. No listener is involved.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import it.edo.R;

import java.util.ArrayList;

public class ProductAlertsDialog extends DialogFragment {

    public static ProductAlertsDialog newInstance(ArrayList<String> productAlerts) {
        ProductAlertsDialog dialog = new ProductAlertsDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("product_alerts", productAlerts);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build view
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIcon(ContextCompat.getDrawable(getActivity(), R.mipmap.triangle_yellow_small));
        alert.setTitle(getString(R.string.personal_alerts));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_alerts,
                getActivity().findViewById(R.id.listview_product_alerts));

        // The inflated view is the list itself
        ListView listview = (ListView) dialogView;
        ArrayList<String> alerts = getArguments().getStringArrayList("product_alerts");

        // Set alerts list if not null
        if (alerts != null && alerts.size() > 0) {
            // Each string becomes one row_product_alert row, with the text written into its
            // textview_alert view.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.row_product_alert, R.id.textview_alert, alerts);
            listview.setAdapter(adapter);
        }

        alert.setView(dialogView);

        // Set dialog buttons
        alert.setPositiveButton(R.string.ok_i_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        return alert.create();
    }
}
