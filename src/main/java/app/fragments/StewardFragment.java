/*
 * Collects up to four photos of a product (product, ingredients, nutritionals and optional)
 * through the camera app and passes their file paths, plus the product's barcode or id, to
 * PhotosUploadService. onActivityCreated checks the stored account, wires the views and reads the
 * barcode or product id from the host activity's intent, finishing the activity if neither is
 * usable. Each frame calls takePicture with slot code 1 to 4. createImageFile stores the target
 * path in that slot's field, and onActivityResult uses the same code to check the file and turn
 * the slot green. Sending requires the three mandatory files to exist and be non-empty.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.commonsware.cwac.provider.StreamProvider;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.StewardDoneActivity;
import it.edo.models.Account;
import it.edo.services.PhotosUploadService;

import bus.EventBus;
import app.dialogs.ConfirmDialog;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StewardFragment extends Fragment implements DialogResultListener {

    private static final String TAG = StewardFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated; every listener and helper below reads it, so none may run before
     * then.
     */
    private Activity activity;
    private ViewGroup rootView;
    /**
     * At most one of these two is set by onActivityCreated, and the barcode is preferred. A
     * productId of 0 means no id.
     */
    private String barcode = null;
    private int productId = 0;
    private FrameLayout productFrame;
    private FrameLayout ingredientsFrame;
    private FrameLayout nutritionalsFrame;
    private FrameLayout optionalFrame;
    private TextView productLabel;
    private TextView ingredientsLabel;
    private TextView nutritionalsLabel;
    private TextView optionalLabel;
    private ImageView productImage;
    private ImageView ingredientsImage;
    private ImageView nutritionalsImage;
    private ImageView optionalImage;
    private Button sendButton;
    /**
     * Each field is null until its slot's capture starts. createImageFile sets only a path; the
     * file itself appears on disk when the camera app writes to it.
     */
    private File productFile = null;
    private File ingredientsFile = null;
    private File nutritionalsFile = null;
    private File optionalFile = null;

    /**
     * Builds a path named IMG_ followed by a yyyyMMdd_HHmmss timestamp and .jpg in the app's
     * external Pictures directory, and stores it in the field for the slot code. Returns null and
     * leaves all fields unchanged when external storage isn't mounted or the directory can't be
     * created. A code outside 1 to 4 still returns a path but stores it nowhere.
     */
    private File createImageFile(int code) {
        String state = Environment.getExternalStorageState();
        File image = null;

        // When storage is mounted but no directory is returned, the chosen field is set to null.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if ( storageDir != null && ! storageDir.exists() ){
                if( !storageDir.mkdirs() ){
                    Log.e(TAG, "Cannot create parent folders.");
                    return null;
                }
            }
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                if ( storageDir != null )
                    image = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } catch (Exception e) {
                Log.e(TAG, "Error while creating temp file.");
            }

            // The code here must match the one passed to startActivityForResult, because
            // onActivityResult reads the same field for the same code.
            switch (code) {

                case 1:
                    productFile = image;
                    break;
                case 2:
                    ingredientsFile = image;
                    break;
                case 3:
                    nutritionalsFile = image;
                    break;
                case 4:
                    optionalFile = image;
                    break;

            }
        }

        return image;
    }

    private void setupViews() {
        productFrame = rootView.findViewById(R.id.frame_photo_product);
        productLabel = rootView.findViewById(R.id.textview_photo_product);
        productImage = rootView.findViewById(R.id.image_view_photo_product);
        productFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each frame does nothing unless camera permission is already granted; this class
                // never requests it.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    return;
                takePicture(1);
            }
        });
        ingredientsFrame = rootView.findViewById(R.id.frame_photo_ingredients);
        ingredientsLabel = rootView.findViewById(R.id.textview_photo_ingredients);
        ingredientsImage = rootView.findViewById(R.id.image_view_photo_ingredients);
        ingredientsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    return;
                takePicture(2);
            }
        });
        nutritionalsFrame = rootView.findViewById(R.id.frame_photo_nutritionals);
        nutritionalsLabel = rootView.findViewById(R.id.textview_photo_nutritionals);
        nutritionalsImage = rootView.findViewById(R.id.image_view_photo_nutritionals);
        nutritionalsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    return;
                takePicture(3);
            }
        });
        optionalFrame = rootView.findViewById(R.id.frame_photo_optional);
        optionalLabel = rootView.findViewById(R.id.textview_photo_optional);
        optionalImage = rootView.findViewById(R.id.image_view_photo_optional);
        optionalFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    return;
                takePicture(4);
            }
        });
        sendButton = rootView.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The send button is also ignored without camera permission.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    return;

                // All three mandatory photos must exist on disk with non-zero length. The optional
                // photo is checked separately below.
                if (productFile == null || !productFile.exists() || productFile.length() == 0 ||
                        ingredientsFile == null || !ingredientsFile.exists() || ingredientsFile.length() == 0 ||
                        nutritionalsFile == null || !nutritionalsFile.exists() || nutritionalsFile.length() == 0) {
                    showErrorDialog(
                            getString(R.string.error),
                            getString(R.string.error_retrieving_mandatory_pictures)
                    );
                    return;
                }

                // uploadRunning is a static flag read from the service. While it is true, only a
                // toast is shown and nothing is sent.
                if (!PhotosUploadService.uploadRunning) {
                    Intent intent = new Intent(activity, PhotosUploadService.class);
                    // The barcode wins when both are set. With neither, the activity finishes
                    // without starting the service.
                    if (barcode != null && !barcode.isEmpty())
                        intent.putExtra("barcode", barcode);
                    else if (productId > 0)
                        intent.putExtra("productid", productId);
                    else {
                        Toast.makeText(
                                activity,
                                getString(R.string.unknown_error_occured),
                                Toast.LENGTH_SHORT
                        ).show();
                        activity.finish();
                        return;
                    }
                    intent.putExtra("productfilepath", productFile.getPath());
                    intent.putExtra("ingredientsfilepath", ingredientsFile.getPath());
                    intent.putExtra("nutritionalsfilepath", nutritionalsFile.getPath());
                    // The optional path is added only for an existing, non-empty file, so the
                    // service receives either three or four paths.
                    if (optionalFile != null && optionalFile.exists() && optionalFile.length() > 0)
                        intent.putExtra("optionalfilepath", optionalFile.getPath());
                    activity.startService(intent);
                    startActivity(
                            new Intent(activity, StewardDoneActivity.class)
                    );
                    // Finishing right after opening the done screen removes this screen from the
                    // back stack.
                    activity.finish();
                }
                else {
                    Toast.makeText(
                            activity,
                            getString(R.string.wait_for_previous_sending),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });
    }

    private void showErrorDialog(String title, String message) {
        ConfirmDialog dialog = ConfirmDialog.create(
                title,
                message
        );
        // Targeting this fragment routes the dialog's result through DialogResultListener; Back
        // cannot dismiss it.
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "dialog_error");
    }

    private void takePicture(int code) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no installed app handles image capture, the tap does nothing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File file = null;
            try {
                // createImageFile reports its own failures by returning null, so both the catch
                // and the null branch show the same error dialog.
                file = createImageFile(code);
            } catch (Exception e) {
                showErrorDialog(
                        getString(R.string.error),
                        getString(R.string.error_saving_picture)
                );
                Log.e(TAG, "Error while creating image file.");
            }
            if (file != null) {
                // The camera app gets a content Uri from StreamProvider for this authority, not
                // the raw file path; the authority must match the provider declared for the app.
                Uri photoURI = StreamProvider.getUriForFile("it.edo.providers.StreamProvider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The slot code doubles as the request code that onActivityResult switches on.
                startActivityForResult(intent, code);
            } else {
                Log.e(TAG, "Error while creating image file.");
                showErrorDialog(
                        getString(R.string.error),
                        getString(R.string.error_saving_picture)
                );
            }
        }
    }

    /************************************************************************
     * OVERRIDES
     ***********************************************************************/

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle bundle) {
    }


    @Override
    public void onDialogDismiss(DialogFragment dialog) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The account is checked before the extras are read. Without an account, the sign-out path
        // runs and no views are wired.
        Account account = LocalStorage.getAccount(activity);
        if (account != null) {
            setupViews();
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                // A barcode key with a null value falls through to productid, which must be
                // positive. For example, extras holding only productid 0 show the error toast and
                // finish the activity.
                if (bundle.containsKey("barcode") && bundle.getString("barcode") != null)
                    barcode = bundle.getString("barcode");
                else if (bundle.containsKey("productid") && bundle.getInt("productid") > 0)
                    productId = bundle.getInt("productid");
                else {
                    Toast.makeText(
                            activity,
                            getString(R.string.unknown_error_occured),
                            Toast.LENGTH_SHORT
                    ).show();
                    activity.finish();
                }
            } else {
                Toast.makeText(
                        activity,
                        getString(R.string.unknown_error_occured),
                        Toast.LENGTH_SHORT
                ).show();
                activity.finish();
            }
        } else {
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; after a cancelled capture the slot keeps its previous
        // appearance.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // The slot turns green only when its file exists and has content; otherwise an
                // error dialog for that slot appears.
                if (productFile != null && productFile.exists() && productFile.length() != 0) {
                    productFrame.setBackground(ContextCompat.getDrawable(activity, R.drawable.rect_empty_rounded_green));
                    productLabel.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    productImage.setImageResource(R.mipmap.camera_green);
                    // Enables sending once all three mandatory fields are non-null. The send
                    // handler checks the files on disk again before uploading.
                    if (productFile != null && ingredientsFile != null && nutritionalsFile != null) {
                        sendButton.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        sendButton.setEnabled(true);
                    }
                } else {
                    showErrorDialog(
                            getString(R.string.error),
                            getString(R.string.error_taking_product_picture)
                    );
                }
                break;
            case 2:
                if (ingredientsFile != null && ingredientsFile.exists() && ingredientsFile.length() != 0) {
                    ingredientsFrame.setBackground(ContextCompat.getDrawable(activity, R.drawable.rect_empty_rounded_green));
                    ingredientsLabel.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    ingredientsImage.setImageResource(R.mipmap.camera_green);
                    if (productFile != null && ingredientsFile != null && nutritionalsFile != null) {
                        sendButton.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        sendButton.setEnabled(true);
                    }
                } else {
                    showErrorDialog(
                            getString(R.string.error),
                            getString(R.string.error_taking_ingredients_picture)
                    );
                }
                break;
            case 3:
                if (nutritionalsFile != null && nutritionalsFile.exists() && nutritionalsFile.length() != 0) {
                    nutritionalsFrame.setBackground(ContextCompat.getDrawable(activity, R.drawable.rect_empty_rounded_green));
                    nutritionalsLabel.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    nutritionalsImage.setImageResource(R.mipmap.camera_green);
                    if (productFile != null && ingredientsFile != null && nutritionalsFile != null) {
                        sendButton.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        sendButton.setEnabled(true);
                    }
                } else {
                    showErrorDialog(
                            getString(R.string.error),
                            getString(R.string.error_taking_nutritionals_picture)
                    );
                }
                break;
            case 4:
                // The optional slot never changes the send button.
                if (optionalFile != null && optionalFile.exists() && optionalFile.length() != 0) {
                    optionalFrame.setBackground(ContextCompat.getDrawable(activity, R.drawable.rect_empty_rounded_green));
                    optionalLabel.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    optionalImage.setImageResource(R.mipmap.camera_green);
                } else {
                    showErrorDialog(
                            getString(R.string.error),
                            getString(R.string.error_taking_optional_picture)
                    );
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; wiring waits for onActivityCreated, which has the activity and
        // account.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_steward, container, false);
        return rootView;
    }

}
