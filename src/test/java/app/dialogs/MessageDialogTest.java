package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.edo.Screens;
import it.edo.activities.ScanActivity;
import it.edo.WithApiStub;

/**
 * The camera rationale dialog reports both buttons to its host, ScanActivity, through
 * DialogResultListener.
 */
public class MessageDialogTest extends WithApiStub {

    private ScanActivity openScanAfterADenial() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void click(ScanActivity activity, int button) {
        Screens.press(Screens.dialog(activity, "dialog_permission_camera"), button);
    }

    @Test
    public void okAsksForTheCamera() {
        ScanActivity activity = openScanAfterADenial();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        click(activity, DialogInterface.BUTTON_POSITIVE);

        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheScreen() {
        ScanActivity activity = openScanAfterADenial();

        click(activity, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }
}
