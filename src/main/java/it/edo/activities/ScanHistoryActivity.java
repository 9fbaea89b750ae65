package it.edo.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.TrackingEvent;

import app.fragments.ScanHistoryFragment;
import app.prefs.LocalStorage;

import events.SessionExpiredEvent;

import v7.m_2;

import bus.AppEventBus;

/**
 * Hosts ScanHistoryFragment and closes on session expiry.
 */
public class ScanHistoryActivity extends AppCompatActivity {

	private static final String TAG = ScanHistoryActivity.class.getSimpleName();
	private AnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan_history);

		// Pairs with the unregister call in onDestroy.
		AppEventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		setupToolbar();

		// Load scan history fragment.
		getFragmentManager().beginTransaction().add(R.id.relative_content, new ScanHistoryFragment(), "scan_history").commit();

	}

	@Override
	public void onDestroy() {

		AppEventBus.INSTANCE.unregister(this);

		super.onDestroy();

	}

	@m_2
	public void onEvent(SessionExpiredEvent event) {
		Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
		finish();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Clears the bus paused flag once fragments have resumed.
		AppEventBus.INSTANCE.setPaused(false);

	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.setScreenName("ScanHistory Screen");
		tracker.trackEvent(new AnalyticsEvent().build());
		Log.d("Analytics", "ScanHistory Screen");

		// The locally stored event carries the screen name "Scan Screen" and no product id, while
		// analytics uses "ScanHistory Screen".
		TrackingEvent trackingEvent = new TrackingEvent();
		trackingEvent.setScreenName("Scan Screen");

		LocalStorage.addTrackingEvent(this, trackingEvent);

		Log.d("Tracking", "ScanHistory Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.y(getResources().getString(R.string.scan_history));
				actionBar.v(true);
				actionBar.r(true);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}

	}

}
