package app.listeners;

import androidx.fragment.app.DialogFragment;

/**
 * Implemented by the target of an androidx dialog, which reports its dismissal here.
 */
public interface DialogClickSupportListener {

    void onDialogDismiss(DialogFragment dialog);
}
