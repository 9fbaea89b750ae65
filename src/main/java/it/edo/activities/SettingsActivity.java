/*
 * Hosts SettingsFragment and hands the back key to it through a reference that is created on first
 * launch and looked up by its "settings" tag after recreation. The toolbar has a red title and is
 * padded below a translucent status bar on Lollipop and later, and its up arrow goes through the
 * same back handling. The event bus is paused from onPause until onPostResume, and a
 * SessionExpiredEvent finishes the screen. Each resume sends the analytics view named Account
 * Screen.
 */
package it.edo.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;

import app.fragments.SettingsFragment;

import utils.NetworkUtils;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

public class SettingsActivity extends AppCompatActivity {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	private Tracker tracker;
	/**
	 * Needed by onBackPressed; stays null until onCreate assigns it.
	 */
	private SettingsFragment settingsFragment;

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never closes this screen by itself; handleBack
		// decides what happens.
		settingsFragment.handleBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Only the status bar is made translucent here; setupToolbar adds matching padding on
			// the same API levels.
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setupToolbar();

		// The reference is kept so onBackPressed can reach the fragment. After recreation the
		// fragment manager restores it, so it is added only on first creation.
		if (savedInstanceState == null) {
			settingsFragment = new SettingsFragment();

			getFragmentManager().beginTransaction().add(R.id.relative_content, settingsFragment, "settings").commit();
		} else {
			settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag("settings");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings_actions, menu);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// The child count guard leaves a toolbar with fewer than three children unchanged; index 2
		// is chosen by position, not by id.
		if (toolbar != null && toolbar.getChildCount() > 2)
			toolbar.getChildAt(2).setBackgroundColor(ContextCompat.getColor(this, R.color.red));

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
			case R.id.action_save:
				// false leaves the save item unconsumed here, so the framework passes it on to the
				// fragments.
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPause() {

		// Paused here and unpaused in onPostResume, so the flag stays set between those two
		// callbacks.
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

		tracker.setScreenName("Account Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "Account Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.settings);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.red));

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routes the up arrow through the overridden onBackPressed, so it also reaches
					// handleBack.
					onBackPressed();
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Pads the toolbar below the translucent status bar set in onCreate on the same
				// API levels.
				toolbar.setPadding(0, NetworkUtils.getStatusBarHeight(this), 0, 0);
			}

		}

	}

}
