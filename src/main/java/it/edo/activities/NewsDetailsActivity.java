/*
 * Shows one news article. The article arrives as the "news" extra, is kept in a field, and is
 * handed to NewsDetailsFragment through getNews. Each resume sends an analytics screen view and
 * also stores a local tracking event tagged with the article's id. The fragment may call
 * loadBannerAd, which reveals and loads the banner at most once. Like its siblings, the activity
 * is on the shared bus from onCreate to onDestroy, finishes on any SessionExpiredEvent, and pauses
 * the bus from onPause until onPostResume.
 */
package it.edo.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.News;
import it.edo.models.TrackingEvent;

import app.fragments.NewsDetailsFragment;
import app.prefs.LocalStorage;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * One news article, hosted by NewsDetailsFragment. The article comes as the Parcelable extra
 * "news"; the fragment loads its full text and builds the bookmark menu.
 */
public class NewsDetailsActivity extends AppCompatActivity {

    private static final String TAG = NewsDetailsActivity.class.getSimpleName();

    private Tracker tracker;

    /**
     * Read from the intent in onCreate. After recreation it is read again from the same intent, so
     * it survives a rotation without any saved state.
     */
    private News news;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.news);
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
        setContentView(R.layout.activity_news_details);

        // Paired with unregister in onDestroy, so the activity stays subscribed for its whole
        // life.
        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        // Read before the fragment is added, because the fragment asks for the news at once.
        news = getIntent().getParcelableExtra("news");

        setupToolbar();

        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.relative_content, new NewsDetailsFragment(), "news_details");
            ft.commit();
        }
    }

    /**
     * Used by the fragment to get the article this screen was opened with.
     */
    public News getNews() {
        return news;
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
        // Paused before super.onPause and unpaused after super.onPostResume, covering the whole
        // span in which the screen is not resumed.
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
        tracker.setScreenName("NewsDetails Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "NewsDetails Screen");

        // Besides the analytics hit, each resume stores a local tracking event with the article's
        // id through LocalStorage.
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setScreenName("NewsDetails Screen");
        trackingEvent.setNewsId(news.getId());
        LocalStorage.addTrackingEvent(this, trackingEvent);
        Log.d("Tracking", "NewsDetails Screen");
    }

    /**
     * Called by the fragment for accounts that are neither premium nor ads-free. An ad is loaded
     * only on the first call, while the view is still hidden.
     */
    public void loadBannerAd() {
        AdView adView = findViewById(R.id.banner_ad_view);
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
            // A default request with no targeting options set.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

}
