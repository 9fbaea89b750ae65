/*
 * Asks the user for a store review and records the answer in the stored "app_opens_count"
 * preference. "No thanks" and "yes" write -1, while "later" or closing without a button writes 0;
 * "yes" also opens the store page. The actionTaken flag links the button handlers to onDismiss, so
 * the value a button writes is not overwritten when the dialog then closes.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.prefs.LocalStorage;

import it.edo.R;

public class ReviewRequestDialog extends DialogFragment {

    /**
     * Every button handler sets this before the dialog closes. onDismiss resets the count only
     * while it is still false, for example after a back press or a tap outside.
     */
    private boolean actionTaken = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.edo_needs_you));
        alert.setMessage(getString(R.string.ask_for_review));
        alert.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reset app opens count so user won't be asked anymore
                Bundle bundle = LocalStorage.getPreferencesBundle(getActivity());
                // The preference is rewritten only when it already exists, so a missing bundle or
                // key leaves storage untouched. The other two handlers and onDismiss apply the
                // same check.
                if (bundle != null && bundle.containsKey("app_opens_count")) {
                    bundle.putInt("app_opens_count", -1);
                    LocalStorage.savePreferences(getActivity(), bundle);
                }

                actionTaken = true;
            }
        });
        alert.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reinitialize app opens count so user will be asked again next time
                Bundle bundle = LocalStorage.getPreferencesBundle(getActivity());
                if (bundle != null && bundle.containsKey("app_opens_count")) {
                    // Writing 0 restarts the count, unlike the -1 written by the other two
                    // buttons.
                    bundle.putInt("app_opens_count", 0);
                    LocalStorage.savePreferences(getActivity(), bundle);
                }

                actionTaken = true;
            }
        });
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reset app opens count so user won't be asked anymore
                Bundle bundle = LocalStorage.getPreferencesBundle(getActivity());
                if (bundle != null && bundle.containsKey("app_opens_count")) {
                    bundle.putInt("app_opens_count", -1);
                    LocalStorage.savePreferences(getActivity(), bundle);
                }

                // Set before the store launch so that onDismiss, which follows the click, does not
                // turn the -1 back into 0.
                actionTaken = true;

                // Take user directly to app's page on Play Store
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.edo"));
                try {
                    // The -1 is already saved, so it stays in place whether or not an app handles
                    // the market link.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: the dialog just closes.
                }
            }
        });

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Only the "later" button is grayed; the others keep the theme color.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_8));
            }
        });
        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached after every dismissal, including those caused by button clicks, which is why the
        // flag is checked.
        if (!actionTaken) {
            Bundle bundle = LocalStorage.getPreferencesBundle(getActivity());
            if (bundle != null && bundle.containsKey("app_opens_count")) {
                bundle.putInt("app_opens_count", 0);
                LocalStorage.savePreferences(getActivity(), bundle);
            }
        }

        super.onDismiss(dialog);
    }
}
