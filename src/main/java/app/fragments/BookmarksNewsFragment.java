/*
 * Lists the signed-in account's bookmarked news, loaded only from the API. onActivityCreated reads
 * the stored account, prepares the list and requests the bookmarks with this class's tag. The
 * reply arrives on the shared event bus as a BookmarkNewsLoaded or an ApiErrorEvent. A loaded list
 * replaces the adapter and an empty one shows empty-state text. Most errors leave a tap-to-refresh
 * panel whose click repeats the request, while session errors and a missing account clear
 * preferences and open the login screen.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.LocalStorage;
import app.ui.NewsListAdapter;
import it.edo.R;
import it.edo.activities.BookmarksActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.NewsDetailsActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.News;
import events.ApiErrorEvent;
import events.BookmarkNewsLoaded;
import events.SessionExpiredEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.listeners.OnItemClickListener;
import utils.NetworkUtils;

import java.util.List;

public class BookmarksNewsFragment extends Fragment {
  /**
   * Sent with each request and compared on every incoming event; other tags are ignored.
   */
  private static final String TAG = BookmarksNewsFragment.class.getSimpleName();

  private BookmarksActivity activity;
  private ViewGroup container;
  private Account account;
  /**
   * Progress view; hidden when a result or error arrives and shown again when a refresh starts.
   */
  private View loader;
  private RecyclerView recyclerView;
  private final EdoApiClient apiClient = new EdoApiClient();

  /**
   * Hides the loader, then shows the message for the code in the tap-to-refresh panel. Codes
   * 20000, 22000 and 23000 end the session and open login without a panel. Code 0 is what
   * onActivityCreated and the refresh click pass when offline.
   */
  private void showError(int errorCode) {
    loader.setVisibility(View.GONE);

    String msg;
    switch (errorCode) {
      case 11000:
      case 11100:
        msg = getString(R.string.please_update);
        break;
      case 20000:
      case 22000:
      case 23000:
        LocalStorage.clearAllPreferences(activity);
        EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
        startActivity(new Intent(activity, LoginSignupActivity.class));
        return;
      case 22100:
        msg = getString(R.string.under_maintenance_dot);
        // Maintenance also ends in the panel; the early return just skips the shared call below.
        showTapToRefresh(msg);
        return;
      case 0:
        msg = getString(R.string.connection_error_occured);
        break;
      default:
        msg = getString(R.string.unknown_error_occured);
        break;
    }

    showTapToRefresh(msg);
  }

  private void setupViews() {
    loader = container.findViewById(R.id.loader);
    recyclerView = container.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Stays empty until the first BookmarkNewsLoaded event installs a filled adapter.
    recyclerView.setAdapter(new NewsListAdapter());
  }


  /**
   * Adds the panel only when none is in the container; if one is already there, nothing changes,
   * including its text. A non-empty message goes into textview_error; otherwise the layout's own
   * text stays. The click listener sits on the whole container, so a tap anywhere retries.
   */
  private void showTapToRefresh(String msg) {
    View relView = this.container.findViewById(R.id.relative_tap_to_refresh);
    if (relView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      if (msg != null && !msg.isEmpty()) {
        View view = inflater.inflate(R.layout.tap_to_refresh, container, false);
        TextView textView = view.findViewById(R.id.textview_error);
        textView.setText(msg);
        container.addView(view);
      } else {
        inflater.inflate(R.layout.tap_to_refresh, container, true);
      }
      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (NetworkUtils.isNetworkAvailable(activity)) {
            // Turning clickability off blocks further taps while this request runs; the next
            // showTapToRefresh sets a new listener, which makes the container clickable again.
            container.setClickable(false);
            RelativeLayout relView = container.findViewById(R.id.relative_tap_to_refresh);
            if (relView != null) {
              // Removing the panel lets the next error add a fresh one with its own message.
              container.removeView(relView);
            }
            loader.setVisibility(View.VISIBLE);
            apiClient.getBookmarksNews(account.getToken(), TAG);
          } else {
            // Still offline: showError hides the loader and, since the panel is still present,
            // leaves it as it is.
            showError(0);
          }
        }
      });
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The cast means this fragment has to be hosted by BookmarksActivity.
    this.activity = ((BookmarksActivity) getActivity());
    this.account = LocalStorage.getAccount(this.activity);

    // Make sure account is present.
    if (this.account != null) {
      // Only with a stored account are the views set up and the first request sent; when offline,
      // the panel appears at once.
      setupViews();

      // Check network before calling the API.
      if (NetworkUtils.isNetworkAvailable(activity)) {
        apiClient.getBookmarksNews(account.getToken(), TAG);
      } else {
        showError(0);
      }
    } else {
      // No stored account: the same session reset that showError applies to the session codes.
      LocalStorage.clearAllPreferences(activity);
      EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
      startActivity(new Intent(activity, LoginSignupActivity.class));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lasts from onCreate to onDestroy; each handler below acts only on events tagged
    // with TAG.
    EventBus.INSTANCE.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_bookmarks_news, container, false);
    // The root is kept as container, the parent for the panel and the empty-state text.
    this.container = (ViewGroup) rootView;
    return rootView;
  }

  @Override
  public void onDestroy() {
    EventBus.INSTANCE.unregister(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(BookmarkNewsLoaded event) {
    // A null tag never matches, so untagged events are dropped too.
    if (event.tag == null || !event.tag.equals(TAG)) return;

    // Any reply, whether a list or empty, ends the loading state.
    loader.setVisibility(View.GONE);
    List<News> newses = event.news;

    final TextView emptyView = container.findViewById(R.id.textview_message);
    // A non-empty list removes any empty-state text and installs a new adapter; null or empty
    // inflates the empty-state text only if none is present.
    if (newses != null && newses.size() > 0) {
      if (emptyView != null) {
        container.removeView(emptyView);
      }
      RecyclerView.Adapter adapter = new NewsListAdapter(activity, event.news, new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          Bundle params = new Bundle();
          // The tapped News object itself is passed as a Parcelable under the key news, read by
          // position from this event's list.
          params.putParcelable("news", event.news.get(position));

          Intent intent = new Intent(activity, NewsDetailsActivity.class);
          intent.putExtras(params);
          startActivity(intent);
        }
      });

      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      // Display empty view.
      if (emptyView == null) {
        activity.getLayoutInflater().inflate(R.layout.textview_empty_list, container, true);
        ((TextView) container.findViewById(R.id.textview_message)).setText(getString(R.string.no_newses));
      }
    }
  }

  @Subscribe
  public void onEvent(ApiErrorEvent event) {
    if (event.tag == null || !event.tag.equals(TAG)) return;
    // The error's internal code picks the message in showError.
    showError(event.error.getInternalCode());
  }

}
