/*
 * Hosts ScanHistoryFragment under a toolbar titled with the scan history string, whose up arrow
 * acts as the back key. Each resume sends an analytics screen view and stores a local tracking
 * event under the same name. The event bus is unpaused in onPostResume, and a SessionExpiredEvent
 * finishes the screen.
 */
package it.edo.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.TrackingEvent;

import app.fragments.ScanHistoryFragment;
import app.prefs.LocalStorage;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

public class ScanHistoryActivity extends AppCompatActivity {

	private static final String TAG = ScanHistoryActivity.class.getSimpleName();
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan_history);

		// Paired with the unregister in onDestroy, so the finished screen stops receiving events.
		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		setupToolbar();

		// Load scan history fragment, unless recreation has restored it.
		if (savedInstanceState == null) {
			// The "scan_history" tag lets the fragment manager look this fragment up after
			// recreation.
			getFragmentManager().beginTransaction().add(R.id.relative_content, new ScanHistoryFragment(), "scan_history").commit();
		}

	}

	@Override
	public void onDestroy() {

		EventBus.INSTANCE.unregister(this);

		super.onDestroy();

	}

	@Subscribe
	public void onEvent(SessionExpiredEvent event) {
		// Any session expiry closes this screen; the source is only logged.
		Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
		finish();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		EventBus.INSTANCE.setPaused(false);

	}

	@Override
	protected void onResume() {
		super.onResume();

		tracker.setScreenName("ScanHistory Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "ScanHistory Screen");

		// The locally stored event carries the same screen name as analytics and no product id.
		TrackingEvent trackingEvent = new TrackingEvent();
		trackingEvent.setScreenName("ScanHistory Screen");

		LocalStorage.addTrackingEvent(this, trackingEvent);

		Log.d("Tracking", "ScanHistory Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getResources().getString(R.string.scan_history));
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The up arrow takes the same path as the back key.
					onBackPressed();
				}
			});

		}

	}

}
