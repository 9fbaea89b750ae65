/*
 * scan grants the camera, starts the scanner and lets its delayed camera start run. It then tells
 * the fragment about the preview surface by hand and feeds one NV21 frame with EAN-13 bars drawn
 * into it to the camera's preview callback, where the scanner's CameraController decodes it. The
 * tests follow what the scanner starts next: the product, the steward dialog or the log-in. The
 * last tests check when the camera starts and what a rotation leaves behind.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import it.edo.R;
import it.edo.Screens;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.ScanActivity;
import it.edo.activities.ScanHistoryActivity;
import it.edo.activities.StewardActivity;
import it.edo.WithApiStub;

/**
 * The scanner against the API stand-in: a camera preview frame holding an EAN-13 barcode drawn by
 * ZXing is decoded, looked up with GET /scan/{barcode} and opened, or leads to the steward dialog.
 */
public class ScanFragmentTest extends WithApiStub {

    /** Opens the scanner with the camera allowed and hands its camera one frame showing code. */
    private static ScanActivity scan(String code) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // 200 ms covers the 100 ms delay before the camera starts, so the camera manager exists
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ScanFragment fragment = (ScanFragment) activity.getFragmentManager().findFragmentByTag("scan");
        ViewGroup preview = fragment.getView().findViewById(R.id.frame_preview);
        // No surface is created on the JVM, so the fragment is told by hand, with the holder of
        // the SurfaceView that is the preview's first child.
        fragment.surfaceCreated(((SurfaceView) preview.getChildAt(0)).getHolder());
        Camera camera = fragment.getCameraManager().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full Y plane plus interleaved V and U at a quarter of the pixels
        // each: a 640 by 480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 255 makes every luminance byte white; the chroma bytes are filled too, but the decoder
        // reads only the first width times height bytes.
        Arrays.fill(nv21, (byte) 255);
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 100);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Each dark module of the 400 by 100 matrix goes to row y + 190 and column x +
                    // 120 of the Y plane. The bars therefore fill rows 190 to 289 and columns 120
                    // to 519 and lie along the frame's width, which is how the scanner's first,
                    // unrotated decode reads them.
                    nv21[(y + 190) * size.width + x + 120] = 0;
                }
            }
        }
        // Delivers the frame to the callback registered through requestPreviewFrame.
        shadowOf(camera).invokePreviewCallback(nv21);
        return activity;
    }

    @Test
    public void aScannedProductOpensAndJoinsTheScanHistory() throws Exception {
        Screens.signUp();
        ScanActivity scanner = scan("8001234500023");
        ProductActivity product = Screens.follow(scanner, ProductActivity.class);
        // Barcode 8001234500023 resolves to product 102.
        assertEquals(102, product.getProductId());
        assertTrue(Screens.texts(product.findViewById(R.id.view_pager), R.id.textview_product_name)
                .contains("Zephyr Gluten-Free Oat Biscuits"));

        shadowOf(scanner).clickMenuItem(R.id.action_scan_history);
        ScanHistoryActivity history = Screens.follow(scanner, ScanHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(history.findViewById(R.id.recycler_view), 0).contains("Zephyr Gluten-Free Oat Biscuits"));
    }

    @Test
    public void anUnknownCodeOffersToNotifyAndPhotographIt() throws Exception {
        Screens.signUp();
        // commit writes synchronously, so the token is stored before the scan; it must come back
        // as device_token in the notification.
        RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE).edit()
                .putString("gcm_token", "device-1").commit();
        ScanActivity scanner = scan("4006381333931");
        Screens.await("the steward dialog",
                () -> scanner.getFragmentManager().findFragmentByTag("dialog_steward") != null);

        // OK on the steward dialog both starts the steward screen with the barcode and sends one
        // notification request.
        Screens.press(Screens.dialog(scanner, "dialog_steward"), DialogInterface.BUTTON_POSITIVE);
        Intent steward = Screens.nextStarted(scanner);
        assertEquals(StewardActivity.class.getName(), steward.getComponent().getClassName());
        assertEquals("4006381333931", steward.getStringExtra("barcode"));
        @SuppressWarnings("unchecked")
        List<JsonObject> sent = (List<JsonObject>) Screens.stored("notifications");
        Screens.await("the notification request", () -> sent.size() == 1);
        assertEquals("4006381333931", sent.get(0).get("barcode").getAsString());
        assertEquals("device-1", sent.get(0).get("device_token").getAsString());
    }

    /** With the camera allowed but no account, the scanner hands over to the log-in screen. */
    @Test
    public void noAccountOpensTheLogIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextStarted(scanner).getComponent().getClassName());
    }

    /** Leaving within the 100 ms before the camera starts leaves it closed; coming back starts it. */
    @Test
    public void leavingAtOnceLeavesTheCameraClosed() throws Exception {
        Screens.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() would also draw the screen, which runs the clock past the 100 ms
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).create().start().resume().pause();
        // Idling past the 100 ms while paused leaves the camera manager null, so a pause within
        // the delay keeps the camera from starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ScanFragment fragment = (ScanFragment) controller.get().getFragmentManager().findFragmentByTag("scan");
        assertNull(fragment.getCameraManager());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(fragment.getCameraManager());
    }

    @Test
    public void aRotationKeepsOneScannerAndOneHistory() throws Exception {
        Screens.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.rotate(Robolectric.buildActivity(ScanActivity.class).setup(), "scan");
        Screens.rotate(Robolectric.buildActivity(ScanHistoryActivity.class).setup(), "scan_history");
    }
}
