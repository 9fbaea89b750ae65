/*
 * Shows one news item. The item held by the host activity supplies an ID, the fragment fetches the
 * full item from the server, and it fills the title, date, texts, images and author when the
 * matching NewsItemLoaded event arrives. Requests go through EdoApiClient tagged with TAG, and
 * every bus handler ignores events with another tag. Failures go through handleError, which logs
 * the user out, shows a toast once content is on screen, or covers the view with a tap-to-refresh
 * panel that retries the fetch. The bookmark menu item flips its icon at once and sends an add or
 * delete request, and the confirming event then copies bookmarkPending into the item.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import bus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.ApiErrorEvent;
import events.BookmarkNewsAdded;
import events.BookmarkNewsDeleted;
import events.NewsItemLoaded;
import events.SessionExpiredEvent;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.NewsDetailsActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.News;
import app.prefs.LocalStorage;
import utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsDetailsFragment extends Fragment {
    private NewsDetailsActivity activity;
    private Account account;
    private ViewGroup rootView;
    private TextView dateView;
    private TextView titleView;
    private ImageView contentImageView;
    private TextView topTextView;
    private TextView bottomTextView;
    private ImageView extraImageView;
    private TextView extraTextView;
    private TextView authorView;
    private Menu menu;
    private View loader;

    /**
     * Its calls are tagged with TAG and answered later through the event bus; their return values
     * are not used here.
     */
    private final EdoApiClient httpClient = new EdoApiClient();
    private ViewGroup linearContent;
    /**
     * Starts as the item the activity holds and is replaced by the server copy when NewsItemLoaded
     * arrives; its ID drives every fetch and bookmark request.
     */
    private News news;
    /**
     * Target bookmark state chosen by the last tap, written into news only when the matching add
     * or delete confirmation arrives.
     */
    private boolean bookmarkPending;
    /**
     * Becomes true after the first successful load; from then on handleError shows a toast for
     * connection, maintenance and unknown errors instead of replacing the view.
     */
    private boolean contentLoaded = false;

    /**
     * Sent with each request and compared with event.tag in every handler, so only replies to this
     * fragment's own requests are acted on.
     */
    private static final String TAG = NewsDetailsFragment.class.getSimpleName();

    /**
     * Parses the server timestamp in the form yyyy-MM-dd HH:mm:ss, then reuses the same formatter
     * with the pattern dd MMMM yyyy, giving a two-digit day, the full month name in the device
     * locale and the year; a string that does not parse is logged and yields an empty string.
     */
    private String formatDate(String dbDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date date;
        String formattedString = "";
        try {
            date = inputFormat.parse(dbDate);
            inputFormat.applyPattern("dd MMMM yyyy");
            formattedString = inputFormat.format(date);
        } catch (ParseException e) {
            Log.e(TAG, "Error while formatting date.");
            e.printStackTrace();
        }

        return formattedString;
    }

    /**
     * Handles errors while retrieving data from server
     */
    private void handleError(int internalCode) {
        String text;
        // The loader is hidden first on every path, including the logout path.
        loader.setVisibility(View.GONE);
        // Code 0 is also passed from inside this class whenever no network is available.
        switch (internalCode) {
            case 0:
                if (contentLoaded) {
                    Toast.makeText(activity, getString(R.string.connection_needed),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    text = getString(R.string.connection_error_occured);
                }
                break;
            // Session codes wipe the stored preferences, post a SessionExpiredEvent and open the
            // login screen, with no message shown here.
            case 20000:
            case 22000:
            case 23000:
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                return;
            // Update and not-found codes go to showTapToRefresh whether or not content has loaded.
            case 11000:
            case 11100:
                text = getString(R.string.please_update);
                break;
            case 22100:
                if (contentLoaded) {
                    Toast.makeText(activity, getString(R.string.under_maintenance_try_later), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    text = getString(R.string.under_maintenance);
                }
                break;
            case 17000:
                text = getString(R.string.content_not_found);
                break;
            default:
                if (contentLoaded) {
                    Toast.makeText(activity, getString(R.string.unknown_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    text = getString(R.string.unknown_error_occured);
                }
        }

        // Reached only before content has loaded, or for the update and not-found codes.
        showTapToRefresh(text);
    }

    /**
     * Initializes views from the xml layout file
     */
    private void bindViews() {
        loader = rootView.findViewById(R.id.loader);
        titleView = rootView.findViewById(R.id.textview_title);
        dateView = rootView.findViewById(R.id.textview_date);
        topTextView = rootView.findViewById(R.id.textview_top);
        contentImageView = rootView.findViewById(R.id.image_view_content);
        bottomTextView = rootView.findViewById(R.id.textview_bottom);
        extraImageView = rootView.findViewById(R.id.image_view_extra);
        extraTextView = rootView.findViewById(R.id.textview_extra);
        authorView = rootView.findViewById(R.id.textview_author);

        // The banner ad loads only for accounts whose premium and ads-free flags are both false.
        if (!account.getPremium() && !account.getAdsFree()) {
            activity.loadBannerAd();
        }
    }

    /**
     * Displays a message and give the possibility to tap on the view in order to retry the call
     */
    private void showTapToRefresh(String message) {
        // Does nothing when the panel is already in the tree, so repeated errors never stack
        // panels or listeners.
        if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            // Without a message the panel is attached directly and keeps the text from its layout.
            if (message == null || message.isEmpty()) {
                inflater.inflate(R.layout.tap_to_refresh, rootView, true);
            } else {
                // With a message, linearContent only supplies layout parameters; the panel is then
                // added to rootView, not to linearContent.
                View tapToRefreshView = inflater.inflate(R.layout.tap_to_refresh, linearContent, false);
                TextView textViewError = tapToRefreshView.findViewById(R.id.textview_error);
                textViewError.setText(message);
                rootView.addView(tapToRefreshView);
            }
            // The whole root acts as the retry button; setting a click listener also makes it
            // clickable again after an earlier retry turned that off.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Turning clickability off makes further taps during the fetch do nothing;
                        // the panel is removed before the loader shows.
                        rootView.setClickable(false);
                        RelativeLayout layout = rootView.findViewById(R.id.relative_tap_to_refresh);
                        if (layout != null) {
                            rootView.removeView(layout);
                        }
                        loader.setVisibility(View.VISIBLE);
                        // Refetches by the current item's ID; the answer again arrives as
                        // NewsItemLoaded or ApiErrorEvent.
                        httpClient.getNewsItem(account.getToken(), String.valueOf(news.getId()), TAG);
                    } else {
                        // The panel is still in place here, so handleError(0) either shows a toast
                        // (content loaded) or changes nothing.
                        handleError(0);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast ties this fragment to NewsDetailsActivity, which supplies the item and the
        // banner ad.
        activity = (NewsDetailsActivity) getActivity();
        account = LocalStorage.getAccount(activity);
        news = activity.getNews();

        /* Checks if an account exists */
        if (account != null) {
            bindViews();

            // The first fetch runs only with a network; otherwise the no-connection message takes
            // the place of the content.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                httpClient.getNewsItem(account.getToken(), String.valueOf(news.getId()), TAG);
            } else {
                handleError(0);
            }
        } else {
            // Without a stored account, the same logout path as the session error codes runs.
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Registration lasts from here until the matching unregister in onDestroy.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_news_details_actions, menu);
        // Kept so the NewsItemLoaded handler can set the icon when the menu was built before the
        // item loaded.
        this.menu = menu;
        // news can still be null if the menu is built before onActivityCreated has read it from
        // the activity.
        if ((news != null) && news.getBookmarked()) {
            MenuItem itemBookmark = menu.findItem(R.id.action_bookmark);
            itemBookmark.setIcon(R.mipmap.bookmark_white);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);
        rootView = (ViewGroup) view;
        linearContent = rootView.findViewById(R.id.linear_content);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /**
     * This event is received when news bookmarked has been correctly added to server
     */
    @Subscribe
    public void onEvent(BookmarkNewsAdded event) {
        if (event.tag != null) {
            if (event.tag.equals(TAG)) {
                // Only now does the item's flag change, to the state chosen by the last tap; the
                // icon already changed in onOptionsItemSelected.
                news.setBookmarked(bookmarkPending);
            }
        }
    }

    /**
     * This event is received when news bookmarked has been correctly deleted from server
     */
    @Subscribe
    public void onEvent(BookmarkNewsDeleted event) {
        if (event.tag != null) {
            if (event.tag.equals(TAG)) {
                // Same rule as the add confirmation: the stored flag follows bookmarkPending only
                // after the server confirms.
                news.setBookmarked(bookmarkPending);
            }
        }
    }

    /**
     * This event is received when an error has occurs while working in background
     */
    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        if ((event.tag != null) && event.tag.equals(TAG)) {
            handleError(event.error.getInternalCode());
            // Rebuilding the menu runs onCreateOptionsMenu again, so the bookmark icon is redrawn
            // from the menu resource and news.getBookmarked(), which a failed bookmark call left
            // unchanged; this undoes the early icon flip.
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * This event is received when a news from server has been retrieved
     */
    @Subscribe
    public void onEvent(NewsItemLoaded event) {
        if (event.tag != null) {
            if (event.tag.equals(TAG)) {
                loader.setVisibility(View.GONE);
                news = event.data;
                // From here on, errors show toasts instead of covering the loaded article.
                contentLoaded = true;

                // A menu built later sets the icon in onCreateOptionsMenu.
                if (news.getBookmarked() && menu != null) {
                    MenuItem itemBookmark = menu.findItem(R.id.action_bookmark);
                    itemBookmark.setIcon(R.mipmap.bookmark_white);
                }

                // Category 2 items get a normal-weight title, and further down they never show the
                // author.
                if (news.getIdNewsCategory() == 2) {
                    titleView.setTypeface(null, Typeface.NORMAL);
                }

                dateView.setVisibility(View.VISIBLE);
                dateView.setText(formatDate(news.getDate()));

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(news.getTitle());

                topTextView.setVisibility(View.VISIBLE);
                topTextView.setText(news.getTopText());

                // Each optional block is shown only when its value is non-null and non-empty;
                // otherwise its visibility is left untouched.
                if (news.getContentImageUrl() != null && !news.getContentImageUrl().isEmpty()) {
                    contentImageView.setVisibility(View.VISIBLE);
                    // Picasso fetches the image asynchronously and sets it on the view when it
                    // arrives.
                    Picasso.with(activity)
                            .load(news.getContentImageUrl())
                            .into(contentImageView);
                }

                if (news.getBottomText() != null && !news.getBottomText().isEmpty()) {
                    bottomTextView.setVisibility(View.VISIBLE);
                    bottomTextView.setText(news.getBottomText());
                }

                if (news.getExtraImageUrl() != null && !news.getExtraImageUrl().isEmpty()) {
                    extraImageView.setVisibility(View.VISIBLE);
                    Picasso.with(activity)
                            .load(news.getExtraImageUrl())
                            .into(extraImageView);
                }

                if (news.getExtraText() != null && !news.getExtraText().isEmpty()) {
                    extraTextView.setVisibility(View.VISIBLE);
                    extraTextView.setText(news.getExtraText());
                }

                if ((news.getIdNewsCategory() != 2)
                        && (news.getAuthor() != null) && !news.getAuthor().isEmpty()) {
                    authorView.setVisibility(View.VISIBLE);
                    authorView.setText(news.getAuthor());
                }

                // The content container is revealed last, after every child has been filled.
                linearContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Before an item is known there is nothing to bookmark, so the default handling runs.
        if (news == null) {
            return super.onOptionsItemSelected(item);
        }

        if (id == R.id.action_bookmark) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (news.getBookmarked()) {
                    // The icon flips at once, and bookmarkPending records the target state for the
                    // confirmation handler.
                    bookmarkPending = false;
                    item.setIcon(R.mipmap.bookmark_empty_white);
                    httpClient.deleteBookmarkNews(account.getToken(), String.valueOf(news.getId()), TAG);
                } else {
                    bookmarkPending = true;
                    item.setIcon(R.mipmap.bookmark_white);
                    httpClient.addBookmarkNews(account.getToken(), String.valueOf(news.getId()), TAG);
                }
            } else {
                // An offline tap leaves the icon and bookmarkPending unchanged and reports a
                // connection error.
                handleError(0);
            }
            // The tap is consumed even when it only produced an error.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
