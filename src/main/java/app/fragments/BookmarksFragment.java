/*
 * Shows the signed-in account's bookmarked products in a list. The list is filled first from the
 * local bookmark store and then from the API. onActivityCreated loads the stored account, sets up
 * the list and creates the store. Each onResume waits 200 ms, shows the stored bookmarks, then
 * asks the API client for fresh ones tagged with this class name. Replies arrive on the shared
 * event bus: a ProductsLoadedEvent redraws the list and replaces the stored bookmarks, and an
 * ApiErrorEvent turns the error code into a toast or a return to login.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.BookmarkStore;
import app.prefs.EdoDatabaseHelper;
import app.prefs.LocalStorage;
import app.ui.ProductAdapter;
import it.edo.R;
import it.edo.activities.BookmarksActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Product;
import androidx.recyclerview.widget.DividerItemDecoration;
import events.ApiErrorEvent;
import events.ProductsLoadedEvent;
import events.SessionExpiredEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.listeners.OnItemClickListener;
import utils.NetworkUtils;

import java.util.List;

public class BookmarksFragment extends Fragment {
  /**
   * Sent with each API request and compared on every incoming event; only events carrying exactly
   * this string are handled here.
   */
  private static final String TAG = BookmarksFragment.class.getSimpleName();

  private BookmarksActivity activity;
  private ViewGroup container;
  private Account account;
  private View loader;
  private RecyclerView recyclerView;
  /**
   * Local bookmark store for the account; it stays null when no account was found, which the
   * delayed task in onResume checks before touching it.
   */
  private BookmarkStore store;
  /**
   * Products currently shown; the row click listener reads from this list by position, so it has
   * to match the adapter's data.
   */
  private List<Product> products;
  private final EdoApiClient apiClient = new EdoApiClient();

  /**
   * Maps an API internal error code to user feedback. Codes 20000, 22000 and 23000 end the
   * session: preferences are cleared, a SessionExpiredEvent is posted and the login screen opens,
   * with no toast. Code 0 is what onResume passes when offline.
   */
  private void showError(int errorCode) {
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
      case 0:
        msg = getString(R.string.connection_not_available);
        break;
      default:
        msg = getString(R.string.bookmarks_error);
        break;
    }

    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
  }

  /**
   * Needs container and account already set, so it is only called from onActivityCreated after the
   * account check.
   */
  private void setupViews() {

    // Find views.
    loader = container.findViewById(R.id.loader);
    recyclerView = container.findViewById(R.id.recycler_view);

    // Using this setting for optimization.
    recyclerView.setHasFixedSize(true);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(layoutManager);

    // Using default item animator.
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);

    recyclerView.addItemDecoration(dividerItemDecoration);
    // An empty adapter is set so the list has one before any data arrives; showProducts swaps in a
    // filled one.
    recyclerView.setAdapter(new ProductAdapter());

    // Check for the ad display.
    if (!account.getPremium() && !account.getAdsFree()) {
      // Reached only when the account is neither premium nor ads-free.
      activity.showBannerAd();
    }
  }

  /**
   * Redraws from the products field. A non-empty list removes any empty-state text and installs a
   * new adapter. Null or an empty list hides the rows and inflates the empty-state text only if
   * none is present, so repeated calls never stack copies.
   */
  private void showProducts() {
    loader.setVisibility(View.GONE);

    final TextView emptyView = container.findViewById(R.id.textview_message);
    if (products != null && products.size() > 0) {
      if (emptyView != null) {
        container.removeView(emptyView);
      }
      ProductAdapter adapter = new ProductAdapter(activity, products, new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          Bundle params = new Bundle();
          // The tapped product's id goes under the key productid, read by position from the
          // products field as it is at tap time.
          params.putInt("productid", products.get(position).getId());

          Intent intent = new Intent(activity, ProductActivity.class);
          // If a product screen is already in the task, the screens above it are closed rather
          // than a new one being stacked.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtras(params);
          startActivity(intent);
        }
      });

      recyclerView.setAdapter(adapter);
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      // Display empty view. The old rows are hidden, so no click reads the empty list.
      recyclerView.setVisibility(View.GONE);
      if (emptyView == null) {
        activity.getLayoutInflater().inflate(R.layout.textview_empty_list, container, true);
        ((TextView) container.findViewById(R.id.textview_message)).setText(getString(R.string.no_bookmarks));
      }
    }
  }

  /**
   * Clearing before adding means bookmarks no longer returned by the API also disappear locally.
   */
  private void updateBookmarks() {
    // Replace the stored bookmarks with the loaded ones
    this.store.clearBookmarks();
    this.store.addBookmarks(this.products);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The cast means this fragment has to be hosted by BookmarksActivity.
    this.activity = ((BookmarksActivity) getActivity());
    this.account = LocalStorage.getAccount(this.activity);

    // Make sure account is present.
    if (account != null) {
      setupViews();
      // Created only after setupViews and only with an account, so store stays null on the
      // no-account path.
      this.store = new BookmarkStore(new EdoDatabaseHelper(this.activity), this.account);
    } else {
      // No stored account: the session is treated as expired, and views and store stay unset.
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
    View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
    // The root is kept as container, the parent that holds the list and any empty-state text.
    this.container = (ViewGroup) rootView;
    return rootView;
  }

  @Override
  public void onDestroy() {
    EventBus.INSTANCE.unregister(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(ProductsLoadedEvent event) {
    // A null tag never matches, so untagged events are dropped too.
    if (event.tag == null || !event.tag.equals(TAG)) return;

    // The loaded list is shown first and then written over the stored bookmarks.
    products = event.products;
    showProducts();

    // update the locally stored bookmarks
    updateBookmarks();
  }

  @Subscribe
  public void onEvent(ApiErrorEvent event) {
    if (event.tag == null || !event.tag.equals(TAG)) return;
    // The error's internal code picks the feedback in showError.
    showError(event.error.getInternalCode());
  }

  @Override
  public void onResume() {
    // The task below runs on the main thread 200 ms after each resume; store and isAdded are
    // checked inside it because the fragment may have left the screen by then.
    super.onResume();

    // to be sure bookmarks are correctly registered into local database
    // we first display the current bookmarks registered into local storage
    // and after launch os request towards the API

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {

        // no account was found, the login screen has been started, or the screen has been left
        if (store == null || !isAdded()) {
          return;
        }

        // Filling from the store first gives a list even when the request below cannot run.
        products = store.getBookmarks();
        showProducts();

        // if network available sync bookmarks again
        if (NetworkUtils.isNetworkAvailable(activity)) {
          // TAG lets the event handlers above pick out the reply to this request.
          apiClient.getBookmarks(account.getToken(), TAG);
        } else {
          // Offline, the stored list stays visible and a toast reports the missing connection.
          showError(0);
        }
      }
    }, 200);

  }
}
