/*
 * Drives the steward screen from the first photo to the server. It signs up, grants camera
 * permission, mounts external storage and registers a camera activity for the capture intent. It
 * then taps the three photo frames, writing each photo's bytes itself and returning RESULT_OK.
 * Sending opens the thanks screen and starts PhotosUploadService, which should store one upload
 * with three parts and post a completion notification. The other tests start the service directly
 * on three temporary files: undecodable bytes must arrive unchanged, and an empty barcode must
 * stop the service. The last test checks that a rotation keeps exactly one steward fragment and
 * one thanks fragment.
 */
package app.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import it.edo.R;
import it.edo.Screens;
import it.edo.activities.StewardActivity;
import it.edo.activities.StewardDoneActivity;
import it.edo.services.PhotosUploadService;
import it.edo.WithApiStub;

/**
 * Photographing a product missing from the database: the camera app writes each photo through
 * the StreamProvider URI, and PhotosUploadService sends them to POST /products/{barcode}/photos.
 */
public class StewardFragmentTest extends WithApiStub {

    @Test
    public void theStewardUploadSendsThePhotos() throws Exception {
        Screens.signUp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's package manager resolves nothing for ACTION_IMAGE_CAPTURE unless a
        // ResolveInfo is added, so this entry gives the intent a target; the package and class
        // names need not exist.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Robolectric attaches the manifest's providers on their first use
        app.getContentResolver().acquireContentProviderClient("it.edo.providers.StreamProvider").close();

        // The barcode extra is the value the stored upload's "target" must equal later.
        StewardActivity activity = Robolectric.buildActivity(StewardActivity.class,
                new Intent().putExtra("barcode", "4006381333931")).setup().get();
        View steward = activity.getFragmentManager().findFragmentByTag("steward").getView();
        // Each pass covers one frame: the click starts a capture for result, and the test reads
        // the output URI the app put in EXTRA_OUTPUT. In place of a camera, it writes three bytes
        // into the app's external Pictures directory under the URI's last path segment, then
        // delivers RESULT_OK.
        for (int frame : new int[] {R.id.frame_photo_product, R.id.frame_photo_ingredients, R.id.frame_photo_nutritionals}) {
            steward.findViewById(frame).performClick();
            Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).toPath(),
                    new byte[] {1, 2, 3});
            // The data intent is null because with EXTRA_OUTPUT the photo is in the file, not in
            // the result.
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        }
        steward.findViewById(R.id.button_send).performClick();
        // Started activities and started services sit in separate shadow queues, so reading the
        // activity here leaves the service intent for the next step.
        assertEquals(StewardDoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not run a started service on its own, so the service is built from the
        // recorded intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(PhotosUploadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // This is the live list from the API stub's store, read by reflection, so entries added
        // later appear in it.
        List<?> uploads = (List<?>) Screens.stored("uploads");
        Screens.await("the upload", () -> uploads.size() == 1);
        assertEquals("4006381333931", Screens.stored(uploads.get(0), "target"));
        assertEquals(Set.of("image_product", "image_ingredients", "image_nutritionals"),
                ((Map<?, ?>) Screens.stored(uploads.get(0), "parts")).keySet());
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        // The notification with id 2 appears only once the upload has finished, so the test waits
        // for it on the main looper.
        Screens.await("the sent notice", () -> shadowOf(notices).getNotification(2) != null);
        Notification sent = shadowOf(notices).getNotification(2);
        assertEquals(app.getString(R.string.sending_completed), sent.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("a channel, or the service may not show it", notices.getNotificationChannel(sent.getChannelId()));
    }

    /** The upload service started with three photo files of bytes no image decoder reads. */
    private static ServiceController<PhotosUploadService> upload(Intent intent) throws Exception {
        // Each extra names a fresh temporary file holding the bytes 1, 2, 3, one for each photo
        // part the service reads.
        for (String part : new String[] {"productfilepath", "ingredientsfilepath", "nutritionalsfilepath"}) {
            File photo = File.createTempFile("photo", ".jpg");
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            intent.putExtra(part, photo.getPath());
        }
        // The controller is returned after create and one start command, so callers can reach the
        // service or destroy it.
        return Robolectric.buildService(PhotosUploadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPhotoThatDoesNotDecodeIsSentAsTaken() throws Exception {
        Screens.signUp();
        // With invalid image data disallowed, Robolectric's BitmapFactory returns null for the
        // three-byte files, so any decoding step fails and the service must fall back to the raw
        // bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        List<?> uploads = (List<?>) Screens.stored("uploads");
        // The stub lives for the whole test class, so uploads from earlier tests may already be
        // stored; the new one is expected at index before.
        int before = uploads.size();
        ServiceController<PhotosUploadService> service = upload(new Intent().putExtra("barcode", "4006381333931"));
        Screens.await("the upload", () -> uploads.size() > before);
        for (Object photo : ((Map<?, ?>) Screens.stored(uploads.get(before), "parts")).values()) {
            assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) photo);
        }
        service.destroy();
    }

    @Test
    public void anEmptyBarcodeStopsTheUploadService() throws Exception {
        Screens.signUp();
        PhotosUploadService service = upload(new Intent().putExtra("barcode", "")).get();
        // An empty barcode makes the service stop itself; the wait polls the shadow's
        // stopped-by-self flag.
        Screens.await("the service to stop", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aRotationKeepsOneStewardAndOneThanks() throws Exception {
        Screens.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.rotate(Robolectric.buildActivity(StewardActivity.class, new Intent().putExtra("barcode", "4006381333931")).setup(), "steward");
        Screens.rotate(Robolectric.buildActivity(StewardDoneActivity.class).setup(), "steward_done");
    }
}
