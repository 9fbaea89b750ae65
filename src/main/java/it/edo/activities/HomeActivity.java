/*
 * Sets up the home screen in a fixed order: it registers on the bus, gets the analytics tracker,
 * then finds the drawer layout that both the toolbar setup and the drawer setup depend on. Only on
 * a fresh start does it add the home fragment, and last it opens any link passed in by a
 * notification. The options menu later creates the search box and records searchItem, which the
 * drawer's search entry relies on. While registered, a SessionExpiredEvent finishes the screen.
 * The bus is paused from onPause until onPostResume, and each resume records a screen view both
 * with the tracker and in local storage.
 */
package it.edo.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.TrackingEvent;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.fragments.HomeFragment;
import app.prefs.LocalStorage;

/**
 * Home screen: HomeFragment (and the premium page it opens) in frame_content, a navigation drawer
 * that leads to the screens nothing else opens, and a search box in the toolbar.
 */
public class HomeActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Taken from the application in onCreate and used on every resume; it is never null after
     * onCreate.
     */
    private Tracker tracker;

    private DrawerLayout drawerLayout;

    /**
     * Null until onCreateOptionsMenu has run, which is why the drawer's search entry checks it
     * before use.
     */
    private MenuItem searchItem;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.app_name);
            }

            // The toggle owns the navigation button: it opens and closes the drawer.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            // Makes the navigation icon match the drawer's current state, including the case where
            // setupDrawer opens it right after this.
            drawerToggle.syncState();
        }
    }

    private void setupDrawer() {
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is closed for every selection, including ids the switch below does
                // not handle.
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (item.getItemId()) {
                    case R.id.nav_news:
                        startActivity(new Intent(HomeActivity.this, NewsActivity.class));
                        break;
                    case R.id.nav_bookmarks:
                        startActivity(new Intent(HomeActivity.this, BookmarksActivity.class));
                        break;
                    case R.id.nav_search:
                        // Searching needs a query, so this opens the toolbar's search box.
                        if (searchItem != null) {
                            searchItem.expandActionView();
                        }
                        break;
                    case R.id.nav_scan:
                        startActivity(new Intent(HomeActivity.this, ScanActivity.class));
                        break;
                    case R.id.nav_profile:
                        startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                        break;
                    case R.id.nav_allergies:
                        startActivity(new Intent(HomeActivity.this, AllergiesActivity.class));
                        break;
                    case R.id.nav_customization:
                        startActivity(new Intent(HomeActivity.this, CustomizationActivity.class));
                        break;
                    case R.id.nav_settings:
                        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                        break;
                    case R.id.nav_info:
                        startActivity(new Intent(HomeActivity.this, InfoActivity.class));
                        break;
                }
                // Returning false leaves no entry marked as selected.
                return false;
            }
        });

        // On the very first opening the drawer starts open; HomeFragment closes it, through
        // closeDrawer, once the categories have loaded and then clears app_first_open.
        Bundle bundle = LocalStorage.getPreferencesBundle(this);
        if (bundle != null && bundle.getBoolean("app_first_open", false)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * A push notification with a link starts this screen with the "weburl" extra; the link is
     * opened once in a browser tab.
     */
    private void openWebUrl() {
        String url = getIntent().getStringExtra("weburl");
        if (url != null) {
            // The extra is removed before the tab opens, so a later read of this same intent finds
            // no link.
            getIntent().removeExtra("weburl");
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // It stays registered until onDestroy, not just while visible, so a session ending on
        // another screen also finishes this one from the back stack.
        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        // This must come before setupToolbar and setupDrawer: both use the field, and a null value
        // would fail there.
        drawerLayout = findViewById(R.id.drawer_layout);

        setupToolbar();
        setupDrawer();

        // Load Home fragment, unless recreation has restored it (or the premium page over it).
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frame_content, new HomeFragment(), "home").commit();
        }

        openWebUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_actions, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.action_search);
        // The action view comes from the inflated menu item, so it exists only once the menu has
        // been inflated above.
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The manifest names SearchActivity as this activity's default searchable, so submitted
        // queries go there.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Suggestions show a button that copies their text into the query box instead of running
        // it.
        searchView.setQueryRefinementEnabled(true);
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps SearchView's default handling, so suggestions keep
                // updating as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The box collapses, and returning false still lets SearchView send the query to
                // the searchable activity.
                searchItem.collapseActionView();
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // As with submit, returning false keeps the default suggestion handling after the
                // box collapses.
                searchItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The box collapses first; returning false then lets SearchView launch the
                // suggestion's own intent.
                searchItem.collapseActionView();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it does anything else, so leaving the screen takes a
        // second press.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before super so no event reaches a screen that is being torn down.
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final SessionExpiredEvent event) {
        Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
        // event.source is used only in the log; every SessionExpiredEvent finishes the screen,
        // whoever posted it.
        finish();
    }

    @Override
    public void onPause() {
        // Pairs with onPostResume: the bus stays paused for the whole time this screen is not in
        // the foreground.
        EventBus.INSTANCE.setPaused(true);
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Unpausing waits until super.onPostResume has returned, after onResume has fully
        // completed.
        EventBus.INSTANCE.setPaused(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including a return from another screen, counts as one more view, recorded
        // both here and in the local tracking event that LocalStorage later sends in batches.
        tracker.setScreenName("Home Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Home Screen");

        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setScreenName("Home Screen");
        LocalStorage.addTrackingEvent(this, trackingEvent);
        Log.d("Tracking", "Home Screen");
    }

}
