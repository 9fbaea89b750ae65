package app.listeners;

import android.app.DialogFragment;

/**
 * Receives the state of a dialog's checkbox each time it changes.
 */
public interface CheckedChangeListener {

    void onDialogCheckedChanged(DialogFragment dialog, boolean checked);
}
