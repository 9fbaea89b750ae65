/*
 * Category screen: it reads a Category from the launching intent, titles its toolbar with the
 * category name, and shows a SortedPagerAdapter ViewPager with tabs, a search action and an
 * optional banner ad. Other code can read the category through getCategory. Each resume sends a
 * "CategoryDetails Screen" view and stores a local TrackingEvent carrying the category id. The
 * EventBus lifecycle matches the other activities: registered from onCreate to onDestroy, finished
 * on SessionExpiredEvent, and the bus paused from onPause to onPostResume.
 */
package it.edo.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.Category;
import it.edo.models.TrackingEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.ui.SortedPagerAdapter;
import app.prefs.LocalStorage;

public class ChartsActivity extends AppCompatActivity {

    private static final String TAG = ChartsActivity.class.getSimpleName();

    private Tracker tracker;

    private ViewPager pager;

    /**
     * Starts as an empty Category and is replaced only by a non-null "category" extra, so
     * getCategory and the toolbar never see null.
     */
    private Category category = new Category();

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
                // Reads category, so setupToolbar must run after the intent extras are applied in
                // onCreate.
                actionBar.setTitle(category.getName());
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
        SortedPagerAdapter pagerAdapter = new SortedPagerAdapter(getFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);

        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key or a null value leaves the default Category in place.
            if (extras.containsKey("category") && extras.getParcelable("category") != null) {
                category = extras.getParcelable("category");
            }
        }

        MobileAds.initialize(this);

        // Order matters: the toolbar title needs the category, and setupTabs needs the pager that
        // setupViewPager sets.
        setupToolbar();
        setupViewPager();
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_charts_actions, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Uses the searchable configuration declared for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryRefinementEnabled(true);
        // The search field starts collapsed to its icon; refinement adds a button to each
        // suggestion that copies it into the query.
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapsing closes the expanded search item; returning false lets SearchView run
                // its default action of sending the search intent.
                searchItem.collapseActionView();
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                searchItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Same pattern for suggestions: collapse, then return false so that SearchView
                // performs its default suggestion handling.
                searchItem.collapseActionView();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public final Category getCategory() {
        return category;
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
        tracker.setScreenName("CategoryDetails Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "CategoryDetails Screen");

        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setScreenName("CategoryDetails Screen");
        // With no category extra, this is the id of the default Category.
        trackingEvent.setCategoryId(category.getId());
        LocalStorage.addTrackingEvent(this, trackingEvent);
        Log.d("Tracking", "CategoryDetails Screen");
    }

    public void showBannerAd() {
        AdView adView = findViewById(R.id.banner_ad_view);
        // Shows the view and loads an ad only while it is GONE, so repeat calls after the first do
        // nothing.
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

}
