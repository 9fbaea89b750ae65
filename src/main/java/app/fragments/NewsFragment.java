/*
 * Shows the news list for the stored account. On activity creation it checks the account and the
 * network, asks the API client for the list tagged with this class name, and waits for the reply
 * on the event bus. A NewsListLoaded event hides the loader, builds a three-page auto-advancing
 * carousel from the first items outside category 2, and fills the recycler view. An ApiErrorEvent
 * goes through handleErrorCode, which either logs out or shows a tap-to-refresh panel whose tap
 * repeats the request. The fragment registers on the bus in onCreate and unregisters in onDestroy,
 * where it also stops the carousel timer.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.NewsActivity;
import it.edo.activities.NewsDetailsActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.News;

import app.prefs.LocalStorage;
import bus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.ApiErrorEvent;
import events.NewsListLoaded;
import events.SessionExpiredEvent;
import app.listeners.OnItemClickListener;
import app.ui.NewsListAdapter;
import app.ui.NewsPagerAdapter;
import utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFragment extends Fragment {

    // General
    private static final String TAG = NewsFragment.class.getSimpleName();

    // Data
    private Account account;
    /**
     * Request methods take TAG, and the reply comes back as a bus event carrying that tag, which
     * is how the onEvent handlers pick out this fragment's replies.
     */
    private final EdoApiClient apiClient = new EdoApiClient();
    /**
     * Set only when a NewsListLoaded event arrives and null before that. getFeaturedNews and the
     * item click listener read whatever list was stored last.
     */
    private List<News> news;

    // Views
    private NewsActivity activity;
    /**
     * Root view from onCreateView. All view lookups and the tap-to-refresh panel hang off it.
     */
    private ViewGroup container;
    private View loader;
    private RelativeLayout carouselContainer;
    private ViewPager carouselPager;
    private RecyclerView recyclerView;
    private ImageView indicator1, indicator2, indicator3;
    /**
     * Drives the carousel auto-advance. It is kept in a field so a reload or onDestroy can cancel
     * it.
     */
    private Timer timer;

    /**
     * Walks news in order, keeps items whose category id is not 2, and stops once it has three.
     * Example: categories 2,1,3,2,5,4 give the 2nd, 3rd and 5th items. With fewer than three
     * matches it returns a shorter list, which setupCarousel treats as no carousel. news must be
     * non-null here.
     */
    private List<News> getFeaturedNews() {

        List<News> featuredNews = new ArrayList<>();

        for (News anews : news) {

            if (anews.getIdNewsCategory() != 2) featuredNews.add(anews);

            if (featuredNews.size() == 3) {
                break;
            }
        }

        return featuredNews;
    }

    /**
     * Handles an internal error code of the API and takes the fitting action.
     */
    private void handleErrorCode(int errorCode) {

        String error;
        // Every error path ends the loading state first, so the spinner never stays over the
        // refresh panel or the login screen.
        loader.setVisibility(View.GONE);

        // Code 0 is also passed from inside this class when no network is available. Codes 20000,
        // 22000 and 23000 clear local data and go to login. Codes 11000, 11100, 22100 and any
        // other code show the refresh panel with a matching message.
        switch (errorCode) {

            case 0:
                error = getString(R.string.connection_error_occured);
                showTapToRefresh(error);
                break;

            case 20000:
            case 22000:
                handleLogout();
                break;

            case 11000:
            case 11100:
                error = getString(R.string.please_update);
                showTapToRefresh(error);
                break;

            case 23000:
                handleLogout();
                break;

            case 22100:
                error = getString(R.string.under_maintenance_dot);
                showTapToRefresh(error);
                break;

            default:
                error = getString(R.string.unknown_error_occured);
                showTapToRefresh(error);
                break;
        }
    }

    /**
     * account must already be set, because this method reads its subscription flags.
     */
    private void bindViews() {

        loader = container.findViewById(R.id.loader);
        carouselContainer = container.findViewById(R.id.relative_carousel_container);
        carouselPager = container.findViewById(R.id.view_pager_carousel);
        indicator1 = container.findViewById(R.id.circle_indicator_1);
        indicator2 = container.findViewById(R.id.circle_indicator_2);
        indicator3 = container.findViewById(R.id.circle_indicator_3);
        recyclerView = container.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // An empty adapter is attached up front and is replaced by a filled one when the list
        // loads.
        NewsListAdapter adapter = new NewsListAdapter();
        recyclerView.setAdapter(adapter);

        // If user has no active subscription then she/he has to see ads
        if (!account.getPremium() && !account.getAdsFree()) {
            // The banner loads only here, once per view binding.
            final AdView adView = container.findViewById(R.id.banner_ad_view);
            adView.setVisibility(View.VISIBLE);

            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Builds the carousel only when getFeaturedNews returns three items. Otherwise the container
     * keeps its layout visibility and no timer starts. The three indicators and the wrap after
     * page 2 both assume exactly three pages.
     */
    private void setupCarousel() {

        final List<News> featuredNews = getFeaturedNews();
        if (featuredNews.size() < 3) return;

        NewsPagerAdapter adapter = new NewsPagerAdapter(getFragmentManager(), featuredNews);
        carouselPager.setAdapter(adapter);
        // Keeps all three pages alive, so auto-scrolling never rebuilds them.
        carouselPager.setOffscreenPageLimit(3);
        carouselPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item, which here is the newly selected page. Each of
                // cases 0 to 2 fills one dot and empties the other two.
                int currentPage = carouselPager.getCurrentItem();
                switch (currentPage) {
                    case 0:
                        indicator1.setImageResource(R.drawable.circle_indicator_small_white);
                        indicator2.setImageResource(R.drawable.circle_indicator_small_empty_white);
                        indicator3.setImageResource(R.drawable.circle_indicator_small_empty_white);
                        break;
                    case 1:
                        indicator1.setImageResource(R.drawable.circle_indicator_small_empty_white);
                        indicator2.setImageResource(R.drawable.circle_indicator_small_white);
                        indicator3.setImageResource(R.drawable.circle_indicator_small_empty_white);
                        break;
                    case 2:
                        indicator1.setImageResource(R.drawable.circle_indicator_small_empty_white);
                        indicator2.setImageResource(R.drawable.circle_indicator_small_empty_white);
                        indicator3.setImageResource(R.drawable.circle_indicator_small_white);
                        break;
                }
            }
        });

        // Fires first after 5000 ms, then every 5000 ms. TimerTask runs on the timer's own thread,
        // so the pager is touched only inside runOnUiThread. A reload replaces the previous timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int currentPage = carouselPager.getCurrentItem();
                        // From the last page it jumps back to the first without smooth scrolling.
                        // Otherwise it animates one page forward, giving the sequence 0,1,2,0
                        // every 5 seconds.
                        if (currentPage == 2) {
                            carouselPager.setCurrentItem(0);
                        } else {
                            carouselPager.setCurrentItem(currentPage + 1, true);
                        }
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);

        // The carousel is made visible only after the adapter and timer are ready.
        carouselContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the refresh panel only if it is not already in the container, so repeated errors never
     * stack panels. A null or empty message keeps the layout's own text.
     */
    private void showTapToRefresh(String errorMessage) {

        if (container.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (errorMessage == null || errorMessage.isEmpty()) {
                inflater.inflate(R.layout.tap_to_refresh, container, true);
            } else {
                View view = inflater.inflate(R.layout.tap_to_refresh, container, false);
                TextView error = view.findViewById(R.id.textview_error);
                error.setText(errorMessage);
                container.addView(view);
            }

            // Setting a click listener makes the whole container clickable, so a tap anywhere on
            // it retries.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Turns off clicks so a second tap cannot send another request while this
                        // one is pending. The next error re-adds the panel and this listener,
                        // which makes the container clickable again.
                        container.setClickable(false);
                        if (container.findViewById(R.id.relative_tap_to_refresh) != null) {
                            container.removeView(container.findViewById(R.id.relative_tap_to_refresh));
                        }
                        loader.setVisibility(View.VISIBLE);
                        apiClient.getNewsList(account.getToken(), TAG);
                    } else {
                        // When still offline the panel is still present, so showTapToRefresh adds
                        // nothing and the container stays tappable.
                        handleErrorCode(0);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host activity to be NewsActivity.
        activity = (NewsActivity) getActivity();
        account = LocalStorage.getAccount(activity);

        // Without a stored account no views are bound and the user is sent to login.
        if (account != null) {
            bindViews();

            if (NetworkUtils.isNetworkAvailable(activity)) {
                apiClient.getNewsList(account.getToken(), TAG);
            } else {
                handleErrorCode(0);
            }

        } else {
            handleLogout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before onActivityCreated sends the first request, so
        // the asynchronous reply finds a subscriber.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // Kept for bindViews, which runs later in onActivityCreated.
        this.container = (ViewGroup) view;
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        // Stops the carousel timer so its thread stops posting page changes after the fragment is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        String tag = event.tag;
        // Every subscriber of this event type receives it, so only events tagged with this class's
        // name are handled.
        if (tag != null && tag.equals(TAG)) {
            int internalCode = event.error.getInternalCode();
            handleErrorCode(internalCode);
        }
    }

    @Subscribe
    public void onEvent(NewsListLoaded event) {
        String tag = event.tag;
        if (tag != null && tag.equals(TAG)) {
            loader.setVisibility(View.GONE);

            news = event.news;
            // setupCarousel reads the news field, so news must be assigned before it is called.
            setupCarousel();

            NewsListAdapter adapter = new NewsListAdapter(activity, news, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    Bundle bundle = new Bundle();
                    // Reads the news field at click time, which is the most recently loaded list.
                    bundle.putParcelable("news", news.get(position));
                    Intent intent = new Intent(activity, NewsDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void handleLogout() {
        // Clears the stored preferences, announces the expired session on the bus with this tag,
        // then opens login. This method does not finish the activity.
        LocalStorage.clearAllPreferences(activity);
        EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
        startActivity(new Intent(activity, LoginSignupActivity.class));
    }
}
