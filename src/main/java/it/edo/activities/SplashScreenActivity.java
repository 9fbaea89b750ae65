/*
 * Launch screen that shows SplashFragment with no toolbar. The fragment is added only on first
 * creation, so recreation does not stack a second copy. The activity is on the shared bus from
 * onCreate to onDestroy, finishes when a SessionExpiredEvent arrives, and records a "Splash
 * Screen" view on each resume.
 */
package it.edo.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;

import app.fragments.SplashFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * Launcher. Hosts SplashFragment, which restores the session and opens the next screen itself.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private Tracker tracker;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Paired with unregister in onDestroy. Registering in onCreate rather than onStart keeps
        // the subscription while the screen is stopped.
        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        // No toolbar: the splash shows only the logo and the loader.
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.relative_content, new SplashFragment(), "splash");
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
        // The flag goes up before super.onPause and down after super.onPostResume, covering the
        // whole span from pause to resume.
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
        tracker.setScreenName("Splash Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Splash Screen");
    }

}
