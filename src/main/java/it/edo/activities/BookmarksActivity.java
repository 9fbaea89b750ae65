/*
 * Bookmarks screen: a ViewPager of HomePagerAdapter pages whose positions 0 and 1 are tracked,
 * with tabs, a toolbar and an optional banner ad. Analytics screen views come from two places:
 * onResume covers whichever page is current, and the page-change listener covers each swipe. So a
 * page is reported both when it is reached by swiping and when the screen comes back to it. Only
 * page 0, and only on resume, also stores a TrackingEvent through LocalStorage. Like the other
 * activities, it is subscribed to the app EventBus from onCreate to onDestroy, finishes on
 * SessionExpiredEvent, and pauses the bus from onPause to onPostResume.
 */
package it.edo.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.TrackingEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.ui.HomePagerAdapter;
import app.prefs.LocalStorage;

public class BookmarksActivity extends AppCompatActivity {

    private static final String TAG = BookmarksActivity.class.getSimpleName();

    private Tracker tracker;

    private ViewPager pager;

    /**
     * Needs pager to be set already, so it runs after setupViewPager; the tab titles come from the
     * adapter.
     */
    private void setupTabs() {
        TabLayout tabLayout = findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.bookmarks));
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

    private void setupViewPager() {
        pager = findViewById(R.id.view_pager);
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on swipe.
        pager.setOffscreenPageLimit(2);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Fires on swipes or tab taps, not for the page shown at start; positions other than 0
            // and 1 send nothing.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tracker.setScreenName("Bookmarks Screen");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        Log.d("Analytics", "Bookmarks Screen");
                        break;
                    case 1:
                        tracker.setScreenName("BookmarksNews Screen");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        Log.d("Analytics", "BookmarksNews Screen");
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        EventBus.INSTANCE.register(this);
        // Must be set before setupViewPager, since the page listener and onResume both read this
        // field.
        tracker = ((EdoApplication) getApplication()).getTracker();

        // Initialised here so that showBannerAd can load an ad later.
        MobileAds.initialize(this);

        setupToolbar();
        setupViewPager();
        setupTabs();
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

        // pager is set in onCreate, which always runs before onResume.
        switch (pager.getCurrentItem()) {
            case 0:
                tracker.setScreenName("Bookmarks Screen");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                Log.d("Analytics", "Bookmarks Screen");

                TrackingEvent trackingEvent = new TrackingEvent();
                trackingEvent.setScreenName("Bookmarks Screen");
                // Only this page records a local TrackingEvent; page 1 sends the analytics view
                // alone.
                LocalStorage.addTrackingEvent(this, trackingEvent);
                Log.d("Tracking", "Bookmarks Screen");
                break;
            case 1:
                tracker.setScreenName("BookmarksNews Screen");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                Log.d("Analytics", "BookmarksNews Screen");
                break;
        }
    }

    public void showBannerAd() {
        AdView adView = findViewById(R.id.banner_ad_view);
        // Acts only while the ad view is GONE, so the first call shows it and loads one ad, and
        // later calls leave it as is. An INVISIBLE view is left alone too.
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

}
