/*
 * Help screen that passes the launching intent's extras on as arguments to
 * AdditionalDataTutorialFragment, so one activity can show different help pages depending on how
 * it was started. The fragment is created and added under "tutorial" only when there is no saved
 * state. After recreation, the fragment manager brings it back with the arguments it was given.
 * The toolbar carries a fixed help title and a back arrow that runs onBackPressed. Between
 * onCreate and onDestroy the activity is registered on the shared bus, so a SessionExpiredEvent
 * finishes it.
 */
package it.edo.activities;

import android.app.FragmentTransaction;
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

import app.fragments.AdditionalDataTutorialFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * Contextual help page. Callers pass the page's layout as the int extra "layout".
 */
public class TutorialActivity extends AppCompatActivity {

    private static final String TAG = TutorialActivity.class.getSimpleName();

    private Tracker tracker;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.help);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        setupToolbar();

        // The extras become the fragment's arguments, so it inflates the "layout" they carry.
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            AdditionalDataTutorialFragment tutorialFragment = new AdditionalDataTutorialFragment();
            // getExtras returns null when the intent has no extras, and in that case the fragment
            // gets no arguments at all.
            tutorialFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.relative_content, tutorialFragment, "tutorial");
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final SessionExpiredEvent event) {
        Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
        finish();
    }

    @Override
    public void onPause() {
        // The flag is raised before super.onPause and cleared after super.onPostResume, so it
        // covers the whole time the screen is paused.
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
        // Sent on every resume, so each help page, whether opened for the first time or revisited,
        // counts as a separate view.
        tracker.setScreenName("Help Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Help Screen");
    }

}
