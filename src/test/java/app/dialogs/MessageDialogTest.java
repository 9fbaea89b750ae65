/*
 * Opens each host with the camera rationale flag on, which makes the host show the dialog tagged
 * dialog_permission_camera, then presses one of its buttons through Screens. OK must record a
 * camera permission request with code 200 and leave the host open. Cancel must finish the host.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.edo.Screens;
import it.edo.activities.ReportActivity;
import it.edo.activities.ScanActivity;
import it.edo.activities.StewardActivity;
import it.edo.WithApiStub;

/**
 * The camera rationale dialog reports both buttons to its hosts (ScanActivity, StewardActivity,
 * ReportActivity) through DialogResultListener.
 */
public class MessageDialogTest extends WithApiStub {

    private <T extends Activity> T openAfterADenial(Class<T> host, Intent intent) {
        // A rationale flag of true is how an earlier denial looks to the app, so the host shows
        // the dialog rather than asking right away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        // Runs the work queued during start, so the dialog is already showing when click looks it
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ScanActivity openScanAfterADenial() {
        return openAfterADenial(ScanActivity.class, null);
    }

    private void click(Activity activity, int button) {
        Screens.press(Screens.dialog(activity, "dialog_permission_camera"), button);
    }

    private void okAsksForTheCamera(Activity activity) {
        // No request before the press proves that the one seen afterwards comes from OK.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        click(activity, DialogInterface.BUTTON_POSITIVE);

        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void okAsksForTheCamera() {
        okAsksForTheCamera(openScanAfterADenial());
    }

    /** The steward and report screens answer the same buttons as the scanner. */
    @Test
    public void okAsksForTheCameraOnTheStewardAndReportScreens() throws Exception {
        Screens.signUp();
        // These hosts get an account first and an extra each: a barcode for the steward screen, a
        // product id for the report screen.
        okAsksForTheCamera(openAfterADenial(StewardActivity.class, new Intent().putExtra("barcode", "4006381333931")));
        okAsksForTheCamera(openAfterADenial(ReportActivity.class, new Intent().putExtra("productid", 1)));
    }

    @Test
    public void cancelClosesTheScreen() {
        ScanActivity activity = openScanAfterADenial();

        click(activity, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }
}
