/*
 * Runs as a started Android service that reads a barcode or product id plus three required photo
 * paths and one optional path from the start intent, re-encodes each photo in place as a smaller
 * JPEG on a background task, then uploads them through the API client. onStartCommand validates
 * everything, shows an ongoing foreground notification and only then launches UploadTask, whose
 * onPostExecute picks the upload call on the main thread. Results come back as events on the
 * shared bus, tagged with this class's simple name; the matching handlers post a final
 * notification and stop the service. The static uploadRunning flag is set when the task starts and
 * cleared in onDestroy.
 */
package it.edo.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import events.ApiErrorEvent;
import events.PhotosUploaded;
import events.TaskEvent;

import it.edo.R;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.mime.TypedFile;

import app.prefs.LocalStorage;

public class PhotosUploadService extends Service {

    /**
     * Doubles as the tag passed with each upload request, and the event handlers compare it
     * against incoming events so they react only to this service's requests.
     */
    private final static String logTag = PhotosUploadService.class.getSimpleName();
    private final EdoApiClient apiClient = new EdoApiClient();

    /**
     * Request fields filled by onStartCommand and read later by UploadTask and the send methods; a
     * non-empty barcode takes precedence over productId.
     */
    private String barcode = null;
    private int productId = 0;
    private File productFile;
    private File ingredientsFile;
    private File nutritionalsFile;
    private File optionalFile;
    private Account account;

    // notifications
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Public and static so other code can check for an upload without binding; it becomes true
     * when UploadTask is launched and false once the service is destroyed.
     */
    public static boolean uploadRunning = false;

    /**
     * Halves the decoded size by powers of two while both halves still exceed the requested box.
     * Example for a 4000x3000 image and a 600x600 box: halves are 2000 and 1500; at 1 both exceed
     * 600, so it becomes 2; 1000 and 750 still exceed 600, so it becomes 4; 500 does not, so 4 is
     * returned and the bitmap decodes at 1000x750. If either side already fits the box, the result
     * is 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Overwrites the given file with a downsampled JPEG. Every failure is only logged, so the
     * upload still proceeds with whatever the file holds.
     */
    private void compressImage(File currentFile) {

        FileOutputStream fileOutputStream = null;

        try {
            // 600x600 is the minimum box the subsampled bitmap keeps; the exact output size
            // depends on the power-of-two factor.
            Bitmap bitmap = decodeSampledBitmap(currentFile, 600, 600);
            // Opened only after decoding, because opening the stream truncates the very file the
            // bitmap is read from. A file that does not decode is left as it is.
            if (bitmap == null) {
                throw new IOException("Image file could not be decoded");
            }
            fileOutputStream = new FileOutputStream(currentFile);
            // The output is always JPEG at quality 90, whatever the input format, matching the
            // image/jpg type used at upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

            // recycle bitmap
            bitmap.recycle();

        } catch (Exception e) {
            Log.e(logTag, "Error while compressing image file");
            e.printStackTrace();

        } finally {

            // The stream is null when decoding failed before it was opened, and in that case there
            // is nothing to flush or close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(logTag, "Error while closing image file stream");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes a bitmap subsampled by a power of two, so that it stays at least
     * as large as a box of width boxWidth and height boxHeight.
     */
    private Bitmap decodeSampledBitmap(File file, int boxWidth, int boxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight for the sample-size calculation.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, boxWidth, boxHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded, which compressImage treats as an error.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only by starting it, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here makes the result handlers live before any onStartCommand runs;
        // onDestroy undoes it.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        uploadRunning = false;
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(PhotosUploaded data) {

        // Requests from this service are sent only after onStartCommand has built the
        // notification, so the builder is set when a matching completion arrives.
        if (data.tag != null && data.tag.equals(logTag)) {

            notificationBuilder
                    .setContentText(getString(R.string.sending_completed))
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());

            // notify update
            notificationManager.notify(2, notificationBuilder.build());
            // The result is posted under id 2, separate from foreground id 1, so it stays visible
            // when stopForeground(true) removes the ongoing notification.
            this.stopForeground(true);
            // Stopping the service leads to onDestroy, which clears uploadRunning and unregisters
            // from the bus.
            this.stopSelf();
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent data) {

        // Also called directly from onStartCommand with this tag for any validation failure,
        // before a notification may exist.
        if (data.tag != null && data.tag.equals(logTag)) {

            // the notification exists only once the upload has started
            if (notificationBuilder != null) {
                notificationBuilder
                        .setContentText(getString(R.string.error_sending))
                        .setProgress(0, 0, false)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis());

                // notify update
                notificationManager.notify(2, notificationBuilder.build());
            }
            // Also reached on validation failures where startForeground was never called.
            this.stopForeground(true);
            this.stopSelf();
        }
    }

    @Subscribe
    public void onEvent(TaskEvent event) {
        throw null;
    }

    /**
     * The three required files were already checked to exist and be non-empty; the optional photo
     * is sent only if it exists with content, otherwise null is passed.
     */
    private void sendByBarcode(){

        TypedFile optionalPhotoFile = null;
        if (optionalFile != null && optionalFile.exists() && optionalFile.length() > 0) {
            optionalPhotoFile = new TypedFile("image/jpg", optionalFile);
        }

        // send
        apiClient.uploadStewardPhotos(
                account.getToken(),
                barcode,
                new TypedFile("image/jpg", productFile),
                new TypedFile("image/jpg", ingredientsFile),
                new TypedFile("image/jpg", nutritionalsFile),
                optionalPhotoFile, logTag);
    }

    /**
     * Same as sendByBarcode, but the product id is sent as its decimal string, e.g. 42 becomes
     * "42".
     */
    private void sendByProductId(){

        TypedFile optionalPhotoFile = null;
        if (optionalFile != null && optionalFile.exists() && optionalFile.length() > 0) {
            optionalPhotoFile = new TypedFile("image/jpg", optionalFile);
        }

        // send
        apiClient.uploadProductPhotos(
                account.getToken(),
                String.valueOf(productId),
                new TypedFile("image/jpg", productFile),
                new TypedFile("image/jpg", ingredientsFile),
                new TypedFile("image/jpg", nutritionalsFile),
                optionalPhotoFile, logTag);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Context context = this.getApplicationContext();

        // retrieve current user
        account = LocalStorage.getAccount(context);
        // Without a stored account there is no token to upload with, so the stored account is
        // cleared and the error path stops the service.
        if (account == null) {
            LocalStorage.clearAccount(context);
            onEvent(new ApiErrorEvent(null, logTag));
            // Early exits return the base class's default start mode instead of START_NOT_STICKY.
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            onEvent(new ApiErrorEvent(null, logTag));
            return super.onStartCommand(intent, flags, startId);
        }

        // retrieve barcode or product id
        if (extras.containsKey("barcode") && extras.getString("barcode") != null && !extras.getString("barcode").isEmpty()) {
            barcode = extras.getString("barcode");
        } else if (extras.containsKey("productid") && extras.getInt("productid") > 0) {
            productId = extras.getInt("productid");
        } else {
            onEvent(new ApiErrorEvent(null, logTag));
            return super.onStartCommand(intent, flags, startId);
        }

        // retrieve file paths
        if (extras.containsKey("productfilepath") && extras.getString("productfilepath") != null) {
            String filePath = extras.getString("productfilepath");
            if (filePath != null && !filePath.isEmpty()) {
                productFile = new File(filePath);
            }
        }

        if (extras.containsKey("ingredientsfilepath") && extras.getString("ingredientsfilepath") != null) {
            String filePath = extras.getString("ingredientsfilepath");
            if (filePath != null && !filePath.isEmpty()) {
                ingredientsFile = new File(filePath);
            }
        }

        if (extras.containsKey("nutritionalsfilepath") && extras.getString("nutritionalsfilepath") != null) {
            String filePath = extras.getString("nutritionalsfilepath");
            if (filePath != null && !filePath.isEmpty()) {
                nutritionalsFile = new File(filePath);
            }
        }

        if (extras.containsKey("optionalfilepath") && extras.getString("optionalfilepath") != null) {
            String filePath = extras.getString("optionalfilepath");
            if (filePath != null && !filePath.isEmpty()) {
                optionalFile = new File(filePath);
            }
        }

        // check files to send
        if (productFile == null || !productFile.exists() || productFile.length() <= 0 ||
                ingredientsFile == null || !ingredientsFile.exists() || ingredientsFile.length() <= 0 ||
                nutritionalsFile == null || !nutritionalsFile.exists() || nutritionalsFile.length() <= 0) {
            onEvent(new ApiErrorEvent(null, logTag));
            return super.onStartCommand(intent, flags, startId);
        }

        // configure notification
        notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context, "default_channel_id");
        notificationBuilder
                .setContentTitle(getString(R.string.photos_sending))
                .setContentText(getString(R.string.photo_sending_wait))
                .setProgress(0, 0, true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
        // The accent color and one small icon are set from Lollipop on; older versions get the
        // other icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.red));
            notificationBuilder.setSmallIcon(R.mipmap.notification_icon_lollipop);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.notification_icon_pre_lollipop);
        }

        // Must run after validation, so failed starts never show the sending notification.
        startForeground(1, notificationBuilder.build());

        // start upload task
        uploadRunning = true;
        // Compression runs off the main thread; the upload call is made afterwards from
        // onPostExecute.
        new UploadTask().execute();

        // A start that got this far is not restarted if the process is killed mid-upload.
        return START_NOT_STICKY;
    }

    /**
     * Compresses the photos in the background, then starts the upload on the main thread once they
     * are rewritten.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            compressImage(productFile);
            compressImage(ingredientsFile);
            compressImage(nutritionalsFile);

            // Same condition as the send methods, so the optional file is compressed exactly when
            // it will be uploaded.
            if (optionalFile != null && optionalFile.exists() && optionalFile.length() > 0) {
                compressImage(optionalFile);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onStartCommand launches the task only after one of barcode or productId has been
            // set.
            if (barcode != null && !barcode.isEmpty()){
                sendByBarcode();
            } else if (productId > 0){
                sendByProductId();
            }
        }
    }
}
