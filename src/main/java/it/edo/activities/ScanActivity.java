/*
 * Hosts ScanFragment, which is added only once camera access is granted. Without access, onCreate
 * shows a non-cancelable explanation dialog after an earlier denial or requests the permission
 * directly; the dialog's confirm asks again and its dismissal finishes the screen.
 * onRequestPermissionsResult adds the fragment on a grant, offers the app settings page on a
 * denial and finishes otherwise. On Lollipop and later the window gets translucent status and
 * navigation bars just before the fragment is added, and the toolbar is padded down by the status
 * bar height. The options menu opens ScanHistoryActivity, and a SessionExpiredEvent finishes the
 * screen.
 */
package it.edo.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;

import app.dialogs.MessageDialog;
import app.fragments.ScanFragment;

import utils.NetworkUtils;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.listeners.DialogResultListener;

public class ScanActivity extends AppCompatActivity implements DialogResultListener {

	private static final String TAG = ScanActivity.class.getSimpleName();
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan);

		// Paired with the unregister in onDestroy.
		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		setupToolbar();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// True only when camera access was denied before, so a first launch goes straight to
			// the system request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				// After recreation the fragment manager has restored a dialog that was showing.
				if (getFragmentManager().findFragmentByTag("dialog_permission_camera") == null) {
					showCameraPermissionDialog(getString(R.string.camera_access), getString(R.string.camera_permission_explanation), "dialog_permission_camera");
				}
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
			}
		}
		else {
			// Same flags as in onRequestPermissionsResult, so the layout matches whether access
			// was already granted or was just given.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			// Load Scan fragment, unless recreation has restored it.
			if (getFragmentManager().findFragmentByTag("scan") == null) {
				getFragmentManager().beginTransaction().add(R.id.relative_content, new ScanFragment(), "scan").commit();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_scan_actions, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onDestroy() {

		EventBus.INSTANCE.unregister(this);

		super.onDestroy();

	}

	@Subscribe
	public void onEvent(SessionExpiredEvent event) {
		Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_light:
				// Returning false marks the item as not consumed here, so the framework passes it
				// on to the fragments.
				return false;
			case R.id.action_scan_history:
				//Start scan history activity.
				startActivity(new Intent(this, ScanHistoryActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Clears the bus paused flag once the screen is fully resumed.
		EventBus.INSTANCE.setPaused(false);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Sent on each resume, so coming back from ScanHistoryActivity counts as a new view.
		tracker.setScreenName("Scan Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "Scan Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Pads by the status bar height so the toolbar content sits below the status bar
				// on these API levels.
				toolbar.setPadding(0, NetworkUtils.getStatusBarHeight(this), 0, 0);
			}

		}

	}

	private void showCameraPermissionDialog(String title, String message, String tag) {
		DialogFragment fragment = MessageDialog.newInstance(title, message);
		// Not cancelable, so only the dialog's own actions close it.
		fragment.setCancelable(false);
		fragment.show(getFragmentManager(), tag);
	}

	@Override
	public void onDialogResult(DialogFragment dialogFragment, Bundle bundle) {
		// Uses request code 200, the only code onRequestPermissionsResult does not simply finish
		// on.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
	}

	@Override
	public void onDialogDismiss(DialogFragment dialogFragment) {
		// Declining the explanation closes the screen.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// 200 is the camera request code used in onCreate and onDialogResult. Any other code
		// finishes.
		switch (requestCode) {
			case 200: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted, now we can load scan fragment.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Window window = getWindow();
						window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}
					// Load Scan fragment.
					getFragmentManager().beginTransaction().add(R.id.relative_content, new ScanFragment(), "scan").commit();
				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// LENGTH_INDEFINITE keeps the message up until the user acts, since no scan
					// fragment is added without access.
					Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.camera_permission_explanation_short), Snackbar.LENGTH_INDEFINITE)
							.setAction(getResources().getString(R.string.settings), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
									// Finishes right after launching settings, so this screen
									// without a fragment is not left behind it.
									finish();
								}
							})
							.show();
				} else {
					// Reached when the result array is empty, as happens when the request is
					// cancelled.
					finish();
				}
			}
			break;
			default: {
				finish();
			}
			break;
		}
	}

}
