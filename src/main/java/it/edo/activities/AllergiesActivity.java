/*
 * Screen that hosts AllergiesFragment under a red-titled toolbar whose title is the diseases
 * string. It registers on the app EventBus in onCreate and unregisters in onDestroy, and it
 * finishes itself on SessionExpiredEvent. It sets the bus's paused flag from onPause until
 * onPostResume. Each resume sends a "Disease Screen" view to the shared analytics tracker taken
 * from EdoApplication.
 */
package it.edo.activities;

import android.app.FragmentTransaction;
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

import app.fragments.AllergiesFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import utils.NetworkUtils;

public class AllergiesActivity extends AppCompatActivity {

    private static final String TAG = AllergiesActivity.class.getSimpleName();

    private Tracker tracker;

    /**
     * Does nothing when the layout has no toolbar view. The up arrow is routed to onBackPressed,
     * so it behaves like the system back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.diseases);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.red));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            });
            // Matches the translucent status bar set in onCreate for the same versions. Content
            // then draws under the status bar, so the toolbar is padded down by the status bar's
            // height.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setPadding(0, NetworkUtils.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergies);

        EventBus.INSTANCE.register(this);
        // Assigned here, before any onResume, which uses it without a null check.
        tracker = ((EdoApplication) getApplication()).getTracker();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setupToolbar();
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The "allergies" tag lets the fragment be found again through findFragmentByTag.
            ft.add(R.id.relative_content, new AllergiesFragment(), "allergies");
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_allergies_actions, menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Colours the toolbar's third child (index 2) red; the count check keeps getChildAt in
        // range when the toolbar has fewer children.
        if (toolbar != null && toolbar.getChildCount() > 2) {
            View overflowBtnView = toolbar.getChildAt(2);
            overflowBtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        }

        return super.onCreateOptionsMenu(menu);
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                // Returning false leaves the save item unconsumed here, so menu dispatch goes on
                // to offer it to the fragments' own option handlers.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Set before the superclass pauses, and cleared in onPostResume only after resumption has
        // fully finished.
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
        tracker.setScreenName("Disease Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Disease Screen");
    }

}
