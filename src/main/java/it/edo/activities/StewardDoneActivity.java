/*
 * Thank-you screen that adds StewardDoneFragment under a toolbar titled with the app name, whose
 * arrow acts like the system back key. The fragment is added only when there is no saved state,
 * because after recreation the fragment manager already holds it. The activity is registered on
 * the shared bus from onCreate to onDestroy, so a SessionExpiredEvent finishes it. It also raises
 * the bus's paused flag across each pause and resume and sends a screen view hit whenever it
 * resumes.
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

import app.fragments.StewardDoneFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * Thank-you screen after photos or a report were sent, through StewardDoneFragment.
 */
public class StewardDoneActivity extends AppCompatActivity {

	private static final String TAG = StewardDoneActivity.class.getSimpleName();
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_steward_done);

		// Registered after setContentView but before the fragment is added, and unregistered in
		// onDestroy before super.onDestroy.
		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		setupToolbar();

		// Load steward done fragment, unless recreation has restored it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.relative_content, new StewardDoneFragment(), "steward_done").commit();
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

		tracker.setScreenName("StewardDone Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "StewardDone Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.app_name);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delegating to onBackPressed keeps the arrow and the hardware back key on one
					// path.
					onBackPressed();
				}
			});

		}

	}

}
