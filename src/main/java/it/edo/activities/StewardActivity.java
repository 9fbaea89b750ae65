package it.edo.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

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
import app.fragments.StewardFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.listeners.DialogResultListener;

/**
 * Photos of a product missing from the database, through StewardFragment, which reads the
 * "barcode" extra itself. It asks for camera access on open, as ReportActivity does.
 */
public class StewardActivity extends AppCompatActivity implements DialogResultListener {

	private static final String TAG = StewardActivity.class.getSimpleName();
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_steward);

		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		setupToolbar();

		// Load steward fragment, unless recreation has restored it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.relative_content, new StewardFragment(), "steward").commit();
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The rationale is shown only after an earlier denial. Confirming the dialog
			// requests the permission in onDialogResult; cancelling it finishes the screen.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				// After recreation the fragment manager has restored a dialog that was showing.
				if (getFragmentManager().findFragmentByTag("dialog_permission_camera") == null) {
					showCameraPermissionDialog(getString(R.string.camera_access), getString(R.string.steward_permission_explanation), "dialog_permission_camera");
				}
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
			}
		}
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
	public void onPause() {

		EventBus.INSTANCE.setPaused(true);

		super.onPause();

	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		EventBus.INSTANCE.setPaused(false);

	}

	@Override
	protected void onResume() {

		super.onResume();

		tracker.setScreenName("Photo Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "Photo Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.photos);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}

	}

	private void showCameraPermissionDialog(String title, String message, String tag) {
		DialogFragment fragment = MessageDialog.newInstance(title, message);
		// Back press or an outside tap cannot dismiss the dialog without a result.
		fragment.setCancelable(false);
		fragment.show(getFragmentManager(), tag);
	}

	@Override
	public void onDialogResult(DialogFragment dialogFragment, Bundle bundle) {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
	}

	@Override
	public void onDialogDismiss(DialogFragment dialogFragment) {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// 200 is the camera request code used in onCreate and onDialogResult. Any other code
		// closes the screen.
		switch (requestCode) {
			case 200: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// Only a denial reacts here. The settings action also finishes this screen.
					Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.steward_permission_explanation_short), Snackbar.LENGTH_LONG)
							.setAction(getResources().getString(R.string.settings), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
									finish();
								}
							})
							.show();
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
