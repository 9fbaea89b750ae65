package app.listeners;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Implemented by the target fragment or host activity of a dialog. A dialog reports its result
 * (the bundle may be null) or its dismissal, each through one of these two methods.
 */
public interface DialogResultListener {

    void onDialogResult(DialogFragment dialog, Bundle result);

    void onDialogDismiss(DialogFragment dialog);
}
