/*
 * Runs a paged intro. The Skip button, and Next on the final page, open LoginSignupActivity, while
 * Next on earlier pages scrolls one page forward. onCreate builds the pager and its adapter before
 * wiring the buttons, and the Next handler reads the pager field at click time. openLogin starts
 * the next screen without finishing this one. A SessionExpiredEvent on the shared bus finishes the
 * activity, and each resume sends a tutorial screen view.
 */
package it.edo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;

import app.ui.TutorialPagerAdapter;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * First-run tutorial: three pages, then log-in / sign-up.
 */
public class StartTutorialActivity extends AppCompatActivity {

    private static final String TAG = StartTutorialActivity.class.getSimpleName();

    private Tracker tracker;

    /**
     * Kept as a field because the Next listener needs both the current page and the adapter's page
     * count.
     */
    private ViewPager pager;

    private void setupViewPager() {
        pager = findViewById(R.id.view_pager);
        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(getFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
    }

    private void setupButtons() {
        Button skipButton = findViewById(R.id.button_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openLogin();
            }
        });

        // Next turns the page; on the last page it leads to log-in.
        Button nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With three pages getCount() - 1 is 2. Clicks on pages 0 and 1 scroll, with
                // animation, to pages 1 and 2, and a click on page 2 opens log-in. With a one-page
                // adapter, Next goes straight to log-in.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                } else {
                    openLogin();
                }
            }
        });
    }

    private void openLogin() {
        // Starts log-in on top without calling finish, so this activity stays on the back stack.
        startActivity(new Intent(this, LoginSignupActivity.class));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tutorial);

        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        setupViewPager();
        setupButtons();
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
        // Raised before super.onPause and lowered after super.onPostResume.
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
        // Runs on every resume, so coming back from log-in records another tutorial view.
        tracker.setScreenName("Tutorial Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Tutorial Screen");
    }

}
