/*
 * Hosts SignupFragment under a toolbar titled with the signup string, whose up arrow acts as the
 * back key. The activity registers with the event bus in onCreate and unregisters in onDestroy,
 * pauses it from onPause until onPostResume, and finishes on a SessionExpiredEvent. Each resume
 * sends the Register Screen analytics view.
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

import app.fragments.SignupFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

public class SignupActivity extends AppCompatActivity {

	private static final String TAG = SignupActivity.class.getSimpleName();
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);

		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		setupToolbar();

		// Load SignupFragment, unless recreation has restored it.
		if (savedInstanceState == null) {
			// The "signup" tag lets the fragment manager find this fragment again after
			// recreation.
			getFragmentManager().beginTransaction().add(R.id.relative_content, new SignupFragment(), "signup").commit();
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
		// Any session expiry closes this screen; the source is only logged.
		finish();
	}

	@Override
	public void onPause() {

		// Set here and cleared in onPostResume, so the flag is on while this screen is between
		// those callbacks.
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

		// Sent on each resume, so returning to this screen counts as a new view.
		tracker.setScreenName("Register Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "Register Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.signup);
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
