/*
 * Runs a product search for the "query" argument, shows the results in a list and records a
 * tracking event for each outcome. onCreate registers on the EventBus, onActivityCreated sends the
 * request and onResume creates the tracking event the handlers fill in, so results and errors come
 * back as events filtered by TAG. Errors show a tap-to-refresh view whose click sends the same
 * query again, and codes for an expired session send the user to the login screen instead.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.SearchActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Product;
import it.edo.models.TrackingEvent;

import java.util.List;

import utils.NetworkUtils;
import app.prefs.LocalStorage;
import app.ui.ProductAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import events.ApiErrorEvent;
import events.ProductsSearched;
import events.SessionExpiredEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.listeners.OnItemClickListener;

/**
 * Search fragment used in search activity.
 */
public class SearchFragment extends Fragment {

	private static final String TAG = SearchFragment.class.getSimpleName();

	/**
	 * The bundle is expected to carry the search text under "query".
	 */
	public static SearchFragment newInstance(Bundle args) {
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private SearchActivity searchActivity;
	private Account account;
	private ViewGroup rootView;
	private RecyclerView recyclerView;
	private View loader;
	private String query;
	private TrackingEvent trackingEvent;
	private final EdoApiClient api = new EdoApiClient();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		rootView = (ViewGroup) view;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchActivity = (SearchActivity) getActivity();
		account = LocalStorage.getAccount(searchActivity);
		if (account != null) {
			initViews();
			// Without a network the tap-to-refresh view is shown; the return skips the
			// missing-query error below.
			if (getArguments() != null) {
				query = getArguments().getString("query");
				if (query != null && !query.isEmpty()) {
					if (NetworkUtils.isNetworkAvailable(searchActivity)) {
						api.searchProducts(account.getToken(), query, TAG);
					} else {
						handleErrorCode(0);
					}
					return;
				}
			}
			// Missing or empty query.
			handleErrorCode(14000);
		} else {
			LocalStorage.clearAllPreferences(searchActivity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			startActivity(new Intent(searchActivity, LoginSignupActivity.class));
		}
	}

	/**
	 * Register the fragment on the {@link EventBus}.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.INSTANCE.register(this);
	}
	
	/**
	 * Handle results from background API calls.
	 *
	 * @param event Event emitted by HTTP callback.
	 */
	@Subscribe
	public void onEvent(ProductsSearched event) {
		String origin = event.origin;
		if (origin != null && origin.equals(TAG)) {
			loader.setVisibility(View.GONE);
			List<Product> products = event.products;
			// An empty result inflates the empty-list message inside rootView instead of filling
			// the list.
			if (products == null || products.size() <= 0) {
				searchActivity.getLayoutInflater().inflate(R.layout.textview_empty_list, rootView, true);
				TextView messageTextView = rootView.findViewById(R.id.textview_message);
				messageTextView.setText(getString(R.string.no_search_results));
			} else {
				// The result count is stored only when there are results; an API error stores -1
				// instead.
				trackingEvent.setSearchResultsCount(event.products.size());

				ProductAdapter adapter = new ProductAdapter(searchActivity, event.products,
					new OnItemClickListener() {
						@Override
						public void onItemClick(@SuppressWarnings("unused") View v, int position) {
							Bundle bundle = new Bundle();
							// The click handler reads the product list captured from this event.
							bundle.putInt("productid", event.products.get(position).getId());
							Intent intent = new Intent(searchActivity, ProductActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				);
				recyclerView.setAdapter(adapter);
				recyclerView.setVisibility(View.VISIBLE);
			}

			// The tracking event is stored for empty and non-empty results alike.
			trackingEvent.setScreenName("Search Screen");
			trackingEvent.setSearchString(query);
			LocalStorage.addTrackingEvent(searchActivity, trackingEvent);
			Log.d("Tracking", "Search Screen");
		}
	}

	@Subscribe
	public void onEvent(ApiErrorEvent event) {
		String origin = event.tag;
		if (origin != null && origin.equals(TAG)) {
			trackingEvent.setScreenName("Search Screen");
			// -1 marks a failed search in the tracking data.
			trackingEvent.setSearchResultsCount(-1);
			trackingEvent.setSearchString(query);
			LocalStorage.addTrackingEvent(searchActivity, trackingEvent);
			Log.d("Tracking", "Search Screen");
			handleErrorCode(event.error.getInternalCode());
		}
	}

	/**
	 * Clean up.
	 */
	@Override
	public void onDestroy() {
		// Unregister from event bus.
		EventBus.INSTANCE.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh tracking event each resume, which the event handlers fill in and store.
		trackingEvent = new TrackingEvent();
	}

	/**
	 * Initializes the recycler view.
	 */
	private void initViews() {
		loader = rootView.findViewById(R.id.loader);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(searchActivity); 
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(searchActivity, LinearLayoutManager.VERTICAL));
		// An empty adapter is attached until results arrive.
		RecyclerView.Adapter adapter = new ProductAdapter();
		recyclerView.setAdapter(adapter);
		// The banner ad is shown only when the account is neither premium nor ads-free.
		if (!account.getPremium() && !account.getAdsFree()) {
			AdView mAdView = rootView.findViewById(R.id.banner_ad_view);
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	/**
	 * Shows a "tap to refresh" view on the fragment.
	 *
	 * @param errorMessage Optional error message.
	 */
	private void showTapToRefresh(String errorMessage) {
		View tapToRefresh = rootView.findViewById(R.id.relative_tap_to_refresh);
		// Does nothing if a refresh view is already shown, so only one exists at a time.
		if (tapToRefresh == null) {
			LayoutInflater inflater = searchActivity.getLayoutInflater();
			View tapToRefreshView;
			// Inflate the tap to refresh layout.
			if (errorMessage == null || errorMessage.isEmpty()) {
				inflater.inflate(R.layout.tap_to_refresh, rootView, true);
			} else {
				tapToRefreshView = inflater.inflate(R.layout.tap_to_refresh, rootView, false);
				TextView errorTextView = tapToRefreshView.findViewById(R.id.textview_error);
				errorTextView.setText(errorMessage);
				rootView.addView(tapToRefreshView);
			}
			final ViewGroup layout = rootView;
			// The click listener is set on the whole root view; a click with a network removes the
			// refresh view, disables further clicks, shows the loader and repeats the stored
			// query.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetworkAvailable(searchActivity)) {
						layout.setClickable(false);
						RelativeLayout layoutToDelete = layout.findViewById(R.id.relative_tap_to_refresh);
						if (layoutToDelete != null) {
							layout.removeView(layoutToDelete);
						}
						loader.setVisibility(View.VISIBLE);
						api.searchProducts(account.getToken(), query, TAG);
					} else {
						// Offline, code 0 reaches showTapToRefresh again, which finds the existing
						// view and leaves it as it is.
						handleErrorCode(0);
					}
				}
			});
		}
	}

	/**
	 * Decides what to show according to error code.
	 *
	 * @param errorCode The error code.
	 */
	private void handleErrorCode(int errorCode) {
		// Every error ends the request, so the loader is hidden first.
		loader.setVisibility(View.GONE);

		switch (errorCode) {
		case 0:
			// No network connection.
			showTapToRefresh(getString(R.string.connection_error_occured));
			return;
		// These codes clear the preferences and start the login screen instead of offering a
		// retry.
		case 20000:
		case 22000:
		case 23000:
			LocalStorage.clearAllPreferences(searchActivity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			startActivity(new Intent(searchActivity, LoginSignupActivity.class));
			return;
		case 22100:
			showTapToRefresh(getString(R.string.under_maintenance_dot));
			return;
		case 11000:
		case 11100:
			showTapToRefresh(getString(R.string.please_update));
			return;
		default:
			showTapToRefresh(getString(R.string.unknown_error_occured));
		}
	}
}
