/*
 * Lets the user edit nutrition targets and additive exclusions through CustomizationFragment,
 * which this activity adds on first creation and finds again by its tag after recreation. Both the
 * system Back button and the toolbar's up arrow go to the fragment's onExitRequested instead of
 * finishing, and the save menu item is left for the fragment to handle. The activity is on the
 * shared bus from onCreate to onDestroy, finishes on any SessionExpiredEvent, pauses the bus from
 * onPause until onPostResume, and sends a screen-view hit on every resume. On API 21 and up the
 * status bar is translucent and the toolbar is padded down by the status bar's height.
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

import app.fragments.CustomizationFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import utils.NetworkUtils;

/**
 * Nutrition targets and additive exclusions, hosted by CustomizationFragment, which handles save
 * and leaving.
 */
public class CustomizationActivity extends AppCompatActivity {

    private static final String TAG = CustomizationActivity.class.getSimpleName();

    private CustomizationFragment customizationFragment;
    /**
     * Taken from the application in onCreate and used in onResume, which the lifecycle runs later.
     */
    private Tracker tracker;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.customization_title);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.red));

            // The up arrow calls onBackPressed, so it goes through the same fragment exit handling
            // as the system Back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            });
            // Matches the API 21 check in onCreate: the toolbar is pushed below the translucent
            // status bar.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setPadding(0, NetworkUtils.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization);

        // Paired with unregister in onDestroy, so the activity stays subscribed to
        // SessionExpiredEvent for its whole life, not only while it is visible.
        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setupToolbar();

        // Kept in a field because onBackPressed delegates to it. After recreation the fragment
        // manager restores it, so it is added only on first creation.
        if (savedInstanceState == null) {
            customizationFragment = new CustomizationFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.relative_content, customizationFragment, "customization");
            ft.commit();
        } else {
            customizationFragment = (CustomizationFragment) getFragmentManager().findFragmentByTag("customization");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_customization_actions, menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Takes the toolbar's third child as the overflow button and paints its background red.
        // The count check skips this when the toolbar has two children or fewer, so getChildAt(2)
        // cannot go out of range.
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
        // Any source ends this screen; the source is only logged.
        Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Left unhandled here so that CustomizationFragment saves.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment asks about unsaved changes (premium only) and finishes the screen itself.
        customizationFragment.onExitRequested();
    }

    @Override
    public void onPause() {
        // The bus stays paused from here until onPostResume unpauses it, so the pause covers the
        // whole time the screen is not fully resumed.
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
        // A hit is sent on every resume, so coming back to this screen from another one counts as
        // a new view.
        tracker.setScreenName("Customization Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Customization Screen");
    }

}
