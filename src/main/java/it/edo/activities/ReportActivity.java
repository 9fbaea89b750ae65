/*
 * Shows a two-page report screen for one product, whose id must arrive as a positive "productid"
 * extra, otherwise the screen shows an error and closes at once. With a valid id, onCreate builds
 * the toolbar, pager and tabs, then asks for camera access either directly or after an explanation
 * dialog that reports back through the DialogResultListener methods. Selecting a page and resuming
 * the screen both send an analytics screen view and store a local tracking event carrying
 * productId. The event bus is paused from onPause until onPostResume, and a SessionExpiredEvent
 * finishes the screen.
 */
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.TrackingEvent;

import app.dialogs.MessageDialog;
import app.prefs.LocalStorage;
import app.ui.MessagePagerAdapter;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.listeners.DialogResultListener;

/**
 * Implements DialogResultListener so the camera explanation dialog can report a confirm to
 * onDialogResult or a dismissal to onDialogDismiss.
 */
public class ReportActivity extends AppCompatActivity implements DialogResultListener {

	private static final String TAG = ReportActivity.class.getSimpleName();
	private ViewPager pager;
	/**
	 * Assigned only from the validated extra, so it is above zero whenever the pager exists;
	 * getProductId reads it for every stored tracking event.
	 */
	private int productId;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report);

		// Registered before the id check, so an early finish still reaches the matching unregister
		// in onDestroy.
		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		final Bundle args = getIntent().getExtras();
		// Example: a missing key, or an extra of 0 or -3, all take this branch; getInt yields 0
		// for an absent key, which the <= 0 test would also reject.
		if (args == null || !args.containsKey("productid") || args.getInt("productid") <= 0) {
			Toast.makeText(this, getString(R.string.error_while_retrieving_product), Toast.LENGTH_LONG).show();
			Log.e(TAG, "Report activity has no product id.");
			finish();
		}
		else {
			this.productId = args.getInt("productid");

			setupToolbar();
			setupViewPager();
			// Must follow setupViewPager, because setupWithViewPager binds the tabs to the pager
			// field assigned there.
			setupTabs();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// The rationale is shown only after an earlier denial. Confirming the dialog
				// requests the permission in onDialogResult; cancelling it finishes the
				// screen.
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
	}

	@Override
	public void onDestroy() {

		EventBus.INSTANCE.unregister(this);

		super.onDestroy();

	}

	@Subscribe
	public void onEvent(SessionExpiredEvent event) {
		// The event source is only logged; any session expiry closes this screen.
		Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
		finish();
	}

	@Override
	public void onPause() {

		// Paused here and unpaused in onPostResume, so the flag stays set while the screen is
		// between those two callbacks.
		EventBus.INSTANCE.setPaused(true);

		super.onPause();

	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		EventBus.INSTANCE.setPaused(false);

	}

	private void setupTabs() {

		// Tabs
		final TabLayout tabLayout = findViewById(R.id.tabs);
		if (tabLayout != null)
			tabLayout.setupWithViewPager(pager);

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getResources().getString(R.string.report));
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.red));

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}

	}

	private void setupViewPager() {

		// Pager
		pager = findViewById(R.id.view_pager);
		// The tabs and the page-change tracking below both follow the pages this adapter supplies.
		MessagePagerAdapter adapter = new MessagePagerAdapter(getFragmentManager(), this);
		pager.setAdapter(adapter);
		// Keeps up to two pages on each side of the current one alive, so swiping back and forth
		// does not rebuild them.
		pager.setOffscreenPageLimit(2);

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				String screen;
				TrackingEvent trackingEvent;
				// Only positions 0 and 1 are tracked; any other position returns before a tracking
				// event is created or stored.
				switch (position) {
					case 0:
						screen = "Report Screen";
						tracker.setScreenName(screen);
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
						Log.d("Analytics", screen);

						trackingEvent = new TrackingEvent();

						break;
					case 1:
						screen = "Photo Screen";
						tracker.setScreenName(screen);
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
						Log.d("Analytics", screen);

						trackingEvent = new TrackingEvent();
						break;
					default:
						return;
				}

				trackingEvent.setScreenName(screen);
				// Ties each stored event to the product id read in onCreate.
				trackingEvent.setProductId(getProductId());
				LocalStorage.addTrackingEvent(ReportActivity.this, trackingEvent);

				Log.d("Tracking", screen);

			}

		});

	}

	private void showCameraPermissionDialog(String title, String message, String tag) {
		DialogFragment fragment = MessageDialog.newInstance(title, message);
		// Not cancelable, so the dialog closes only through its own actions, which reach
		// onDialogResult or onDialogDismiss.
		fragment.setCancelable(false);
		fragment.show(getFragmentManager(), tag);
	}

	public int getProductId() {
		return productId;
	}

	@Override
	public void onDialogResult(DialogFragment dialogFragment, Bundle bundle) {
		// Asks again with request code 200, the only code onRequestPermissionsResult leaves open.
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
					// Only a denial reaches here; a grant or an empty result array leaves the
					// screen as it is.
					Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.steward_permission_explanation_short), Snackbar.LENGTH_LONG)
							.setAction(getResources().getString(R.string.settings), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// Opens this app's system details page, where camera access
									// can be turned on, and the screen finishes right after
									// launching it.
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

	@Override
	protected void onResume() {

		super.onResume();

		// Created before the switch and simply discarded when the default branch returns.
		TrackingEvent trackingEvent = new TrackingEvent();

		String screen;
		// Uses the same names as onPageSelected, so resuming records the page currently in view;
		// positions other than 0 and 1 skip tracking.
		switch (pager.getCurrentItem()) {
			case 0:
				screen = "Report Screen";
				tracker.setScreenName(screen);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
				Log.d("Analytics", screen);

				break;
			case 1:
				screen = "Photo Screen";
				tracker.setScreenName(screen);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
				Log.d("Analytics", screen);
				break;
			default:
				return;
		}

		trackingEvent.setScreenName(screen);
		trackingEvent.setProductId(getProductId());
		LocalStorage.addTrackingEvent(this, trackingEvent);

		Log.d("Tracking", screen);

	}

}
