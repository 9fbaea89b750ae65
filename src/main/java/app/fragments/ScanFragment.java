/*
 * Runs a camera barcode scanner, looks each scanned code up through the API and routes the outcome
 * to the product screen, an error dialog or the steward flow. onActivityCreated loads the stored
 * account and finds the views; onResume fades out the placeholder and posts a camera start 100 ms
 * later; onPause drops that pending start and tears the camera and preview views down again.
 * startCameraPreview opens the camera at once only when a surface already exists, otherwise
 * surfaceCreated opens it. API results come back as EventBus events filtered by TAG, and the
 * dialogs report back through onDialogResult, onDialogCheckedChanged and onDialogDismiss, where
 * the dialog tag decides the next step.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.ScanActivity;
import it.edo.activities.StewardActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.TrackingEvent;

import preview.CameraController;
import preview.CameraPreviewView;
import app.dialogs.ConfirmDialog;
import app.dialogs.StewardDialog;
import app.prefs.LocalStorage;
import camera.CameraManager;
import utils.NetworkUtils;
import com.google.zxing.Result;
import events.ApiErrorEvent;
import events.NotificationSent;
import events.ProductEvent;
import events.SessionExpiredEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.listeners.CheckedChangeListener;
import app.listeners.DialogResultListener;

import java.io.IOException;

public class ScanFragment extends Fragment
		implements 	SurfaceHolder.Callback,
					DialogResultListener,
					CheckedChangeListener {
	private static final String TAG = ScanFragment.class.getSimpleName();

	private ScanActivity scanActivity;
	private ViewGroup rootView;
	private ViewGroup previewFrame;
	private SurfaceView surfaceView;

	/**
	 * True from surfaceCreated until surfaceDestroyed or onPause; startCameraPreview uses it to
	 * choose between opening the camera directly and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Toggled by the light menu item and reset to false in onPause, when the camera is closed.
	 */
	private boolean flashOn;
	private View loader;
	private ImageView barcodeImage;
	private LinearLayout placeholderLayout;
	private Toolbar toolbar;
	/**
	 * Created on the first startCameraPreview and kept across pauses, whereas previewController is
	 * set to null in each onPause and rebuilt when the camera next opens.
	 */
	private CameraManager cameraManager;
	private CameraController previewController;
	/**
	 * Null when no account is stored; onResume and onPause then return early because findViews
	 * never ran.
	 */
	private Account account;
	private final EdoApiClient api = new EdoApiClient();
	private TrackingEvent trackingEvent;
	/**
	 * Last scanned code after padding, read by the notification request and the steward screen
	 * intent.
	 */
	private String barcodeText;
	/**
	 * Set from the steward dialog's checkbox and reset to true after each use, so every new dialog
	 * starts out sending.
	 */
	private boolean sendNotification = true;
	private final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan, container, false);
		rootView = (ViewGroup) view;

		previewFrame = rootView.findViewById(R.id.frame_preview);
		// Keeps the display awake while the preview runs.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scanActivity = (ScanActivity) getActivity();
		// The assignment inside the test stores the account for later API calls.
		if ((account = LocalStorage.getAccount(scanActivity)) != null) {
			findViews();
		} else {
			// Without an account the session is treated as expired: preferences are cleared, the
			// event is posted and the login screen is started.
			LocalStorage.clearAllPreferences(scanActivity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			startActivity(new Intent(scanActivity, LoginSignupActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hasSurface = false;
		flashOn = false;
		setHasOptionsMenu(true);
		// Paired with the unregister call in onDestroy. Without it, the @Subscribe onEvent handlers
		// below receive nothing.
		EventBus.INSTANCE.register(this);
	}

	/**
	 * Finds the views used while the camera preview is displayed, and some additional views.
	 */
	private void findViews() {
		placeholderLayout = rootView.findViewById(R.id.linear_placeholder);
		toolbar = scanActivity.findViewById(R.id.toolbar);
		loader = rootView.findViewById(R.id.loader);
		barcodeImage = rootView.findViewById(R.id.image_view_barcode);
		// Hidden until a scan request is sent in onBarcodeScanned.
		loader.setVisibility(View.INVISIBLE);

		// Both positions come from the display size, so these run only after the views have been
		// found.
		centerBarcodeImage();
		positionLoader();
	}

	/**
	 * Functions called when options menu is selected.
	 * If menu item is not handled by the fragment, default behavior
	 * is executed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Flips the flash state and passes it to the camera manager; the item is consumed by
		// returning true.
		switch (item.getItemId()) {
		case R.id.action_light:
			flashOn = !flashOn;
			cameraManager.setFlash(flashOn);
			return true;
		default:
			return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onDialogResult(DialogFragment dialog, Bundle args) {
		// Notifies only when the steward dialog did not opt out through onDialogCheckedChanged and a
		// token is stored under "GCM"/"gcm_token".
		if (sendNotification) {
			SharedPreferences preferences =
					scanActivity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
			String gcmToken = preferences.getString("gcm_token", "");
			if (!gcmToken.isEmpty()) {
				api.sendNotification(account.getToken(), gcmToken, barcodeText, TAG);
			}
		}

		// Reset before opening the steward screen, which receives the barcode whether or not a
		// notification was sent.
		sendNotification = true;
		Intent intent = new Intent(scanActivity, StewardActivity.class);
		intent.putExtra("barcode", barcodeText);
		startActivity(intent);
	}

	/**
	 * Fades out the placeholder, then shows the toolbar.
	 */
	private void fadeOutPlaceholder() {
		// Fades over 2000 ms; only when it ends is the placeholder hidden and the toolbar faded in
		// over 100 ms.
		Animation fadeout = new AlphaAnimation(1.0f, 0f);
		fadeout.setDuration(2000);
		fadeout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				placeholderLayout.setVisibility(View.INVISIBLE);
				toolbar.setVisibility(View.VISIBLE);
				showToolbar();
			}
		});

		placeholderLayout.startAnimation(fadeout);
	}

	private void showToolbar() {
		Animation fadein = new AlphaAnimation(0.0f, 1.0f);
		fadein.setDuration(100);
		toolbar.startAnimation(fadein);
	}

	private void centerBarcodeImage() {
		DisplayMetrics metrics = new DisplayMetrics();
		scanActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		int widthPixels = metrics.widthPixels;

		// Integer arithmetic from the layout params, which must hold pixel sizes: on a 1080x1920
		// display a 400x200 image lands at x = 540 - 200 = 340 and y = 960 - 100 = 860.
		barcodeImage.setX(widthPixels / 2 - barcodeImage.getLayoutParams().width / 2);
		barcodeImage.setY(heightPixels / 2 - barcodeImage.getLayoutParams().height / 2);
	}

	private void positionLoader() {
		DisplayMetrics metrics = new DisplayMetrics();
		scanActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		// Places the loader 170 dp below the vertical centre; on a 1920-pixel-high display that is
		// 960 plus dpToPx(170).
		float y = heightPixels / 2 + NetworkUtils.dpToPx(170F);
		loader.setY(y);
	}

	/**
	 * Shows dialogs for app error handling.
	 *
	 * @param errorCode Error code to handle.
	 */
	private void showErrorForCode(int errorCode) {
		// Any error ends the pending request, so the loader is hidden first.
		loader.setVisibility(View.GONE);

		// The dialog tags used here must match the ones in onDialogDismiss, because the tag
		// decides what happens after dismissal. 1000 is raised by this class for camera failures.
		switch (errorCode) {
		case 0:
			// No network connection.
			showErrorDialog(
					getString(R.string.error),
					getString(R.string.connection_needed),
					"dialog_error");
			break;
		case 1000:
			showErrorDialog(
					getString(R.string.error),
					getString(R.string.camera_error),
					"dialog_error_camera");
			break;
		case 11000:
		case 11100:
			showErrorDialog(
					getString(R.string.error),
					getString(R.string.please_update),
					"dialog_error");
			break;
		case 20000:
		case 22000:
		case 23000:
			// These codes end the session just as a missing account does in onActivityCreated.
			LocalStorage.clearAllPreferences(scanActivity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			startActivity(new Intent(scanActivity, LoginSignupActivity.class));
			break;
		case 22100:
			showErrorDialog(
					getString(R.string.under_maintenance),
					getString(R.string.under_maintenance_try_later),
					"dialog_error");
			break;
		case 19000:
			// The target fragment makes the steward dialog report its checkbox, result and
			// dismissal back to this fragment.
			StewardDialog stewardDialog = new StewardDialog();
			stewardDialog.setTargetFragment(this, 0);
			stewardDialog.show(getFragmentManager(), "dialog_steward");
			break;
		default:
			showErrorDialog(
					getString(R.string.error),
					getString(R.string.unknown_error),
					"dialog_error_unknown");
			break;
		}
	}

	/**
	 * Initializes the camera.
	 *
	 * If already initialized, this call is ignored.
	 *
	 * @param holder Surface to pass to the camera.
	 */
	private void initCamera(SurfaceHolder holder) {
		// A missing holder is reported as code 1000, whose dialog finishes the activity when
		// dismissed.
		if (holder == null) {
			Log.e(TAG, "Surface holder null.");
			showErrorForCode(1000);
			return;
		}
		// Makes repeated calls harmless once the camera is open.
		if (cameraManager.isOpen()) {
			Log.w(TAG, "Method initCamera called with already opened camera");
			return;
		}
		try {
			cameraManager.open(holder);
			// The controller is built only after a successful open and receives this fragment
			// together with the camera manager.
			if (previewController == null) {
				previewController = new CameraController(this, cameraManager);
			}
		} catch (IOException ioe) {
			Log.e(TAG, "I/O Error.", ioe);
			showErrorForCode(1000);
		} catch (RuntimeException re) {
			Log.e(TAG, "Error while initializing camera.", re);
			showErrorForCode(1000);
		}
	}

	@Override
	public void onDialogCheckedChanged(DialogFragment dialog, boolean send) {
		sendNotification = send;
	}

	@Override
	public void onDialogDismiss(DialogFragment dialog) {
		// Maps the dialog tag to an action; an unknown tag leaves -1, which reaches the default
		// branch and restarts the preview.
		String dialogId = dialog.getTag();
		int requestCode = -1;
		switch (dialogId) {
		case "dialog_error":
			requestCode = 2;
			break;
		case "dialog_error_camera":
			requestCode = 0;
			break;
		case "dialog_error_unknown":
			requestCode = 3;
			break;
		case "dialog_steward":
			requestCode = 1;
			break;
		}
		switch (requestCode) {
		// A camera error closes the scan screen.
		case 0:
			scanActivity.finish();
			break;
		case 1:
			// Dismissing the steward dialog sends the same notification as onDialogResult, then
			// falls through with no break to restart the preview like the other error dialogs.
			if (sendNotification) {
				SharedPreferences preferences =
						scanActivity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
				String gcmToken = preferences.getString("gcm_token", "");
				if (!gcmToken.isEmpty()) {
					api.sendNotification(account.getToken(), gcmToken, barcodeText, TAG);
				}
			}
			sendNotification = true;
		case 2:
		case 3:
		default:
			previewController.restartPreview();
			break;
		}
	}

	private void showErrorDialog(String title, String message, String tag) {
		ConfirmDialog errorDialog = ConfirmDialog.create(title, message);
		errorDialog.setTargetFragment(this, 0);
		// The dialog cannot be cancelled with Back, so it has to be dismissed and passed through
		// onDialogDismiss.
		errorDialog.setCancelable(false);
		errorDialog.show(scanActivity.getFragmentManager(), tag);
	}

	/**
	 * Null until the first startCameraPreview.
	 */
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Null while paused and until the camera has opened.
	 */
	public CameraController getPreviewController() {
		return previewController;
	}

	@Override
	public void onResume() {
		super.onResume();
		// No account: the login screen has been started and the views were not found.
		if (account == null) {
			return;
		}

		// A fresh tracking event each resume, filled in and stored when a barcode is scanned.
		trackingEvent = new TrackingEvent();
		// Makes the placeholder visible again so the fade starts from full opacity on every
		// resume.
		if (placeholderLayout.getVisibility() == View.INVISIBLE) {
			placeholderLayout.setVisibility(View.VISIBLE);
		}
		fadeOutPlaceholder();

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				startCameraPreview();
			}
		};
		// Starts the camera 100 ms after resume; onPause removes this runnable if it has not run
		// yet.
		handler.postDelayed(runnable, 100);
	}

	private void startCameraPreview() {
		if (cameraManager == null) {
			cameraManager = new CameraManager(getActivity());
		}
		// Each start adds a new SurfaceView; onPause removes every child of previewFrame.
		surfaceView = new SurfaceView(getActivity());
		previewFrame.addView(surfaceView);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// hasSurface is false on the first start and after every onPause, so the camera then opens
		// from surfaceCreated once this view's surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
		// Added after the SurfaceView so it is drawn above the preview.
		CameraPreviewView cameraPreview = new CameraPreviewView(getActivity(), null);
		cameraPreview.setCameraManager(cameraManager);
		previewFrame.addView(cameraPreview);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (account == null) {
			return;
		}
		// A camera start still pending is dropped; the next onResume posts it again.
		handler.removeCallbacksAndMessages(null);
		// The controller is stopped and dropped before the camera is closed.
		if (previewController != null) {
			previewController.stop();
			previewController = null;
		}
		if (cameraManager != null) {
			cameraManager.close();
		}

		// With no surface, surfaceView is replaced by a new unattached view so removeCallback has
		// a non-null target even if startCameraPreview never ran.
		if (!hasSurface) {
			surfaceView = new SurfaceView(getActivity());
		}
		surfaceView.getHolder().removeCallback(this);

		// Removes the surface and the overlay; the next resume adds new ones.
		previewFrame.removeAllViews();

		hasSurface = false;
		flashOn = false;
		toolbar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		EventBus.INSTANCE.unregister(this);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "Surface Holder null.");
			showErrorForCode(1000);
			return;
		}
		// Only the first callback opens the camera; surfaceDestroyed clears the flag again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		//Does nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void onBarcodeScanned(Result barcode) {
		Log.d(TAG, "Barcode found: " + barcode);
		// Example: the 12-character code 123456789012 becomes 0123456789012, and a 7-character
		// code becomes 8 characters.
		barcodeText = barcode.toString();
		if (barcodeText.length() == 7 || barcodeText.length() == 12) {
			// Pads 7- and 12-digit codes with a leading zero.
			barcodeText = "0" + barcodeText;
		}

		// The scan is recorded before the network check, so it is logged even when offline.
		trackingEvent.setScreenName("Scan Screen");
		trackingEvent.setBarcode(barcodeText);
		LocalStorage.addTrackingEvent(scanActivity, trackingEvent);
		Log.d("Tracking", "Scan Screen");

		if (NetworkUtils.isNetworkAvailable(scanActivity)) {
			loader.setVisibility(View.VISIBLE);
			// The answer arrives as a ProductEvent or an ApiErrorEvent carrying TAG.
			api.scanProduct(account.getToken(), barcodeText, TAG);
		} else {
			showErrorForCode(0);
		}
	}

	@Subscribe
	public void onEvent(ProductEvent event) {
		String origin = event.origin;
		// The bus is shared with other screens, so only events sent with this fragment's TAG are
		// handled.
		if (origin != null && origin.equals(TAG)) {
			loader.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			// The origin extra tells the product screen that it was opened from the scanner.
			bundle.putParcelable("product", event.product);
			bundle.putString("origin", TAG);
			Intent intent = new Intent(scanActivity, ProductActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Subscribe
	public void onEvent(ApiErrorEvent event) {
		if (event.tag != null && event.tag.equals(TAG)) {
			// The error's internal code picks the dialog or action in showErrorForCode.
			showErrorForCode(event.error.getInternalCode());
		}
	}

	@Subscribe
	public void onEvent(NotificationSent event) {
		String origin = event.origin;
		if (origin != null && origin.equals(TAG)) {
			Log.i(TAG, "Request for product notification, correctly added.");
		}
	}
}
