/*
 * Shows a product's features in an expandable list inside ProductActivity, requesting them through
 * the API client and reacting to replies posted on the event bus. onActivityCreated loads the
 * stored account, builds the views, and either starts a fetch or reports a connection error. The
 * request is tagged with TAG, and both onEvent handlers act only on events carrying that tag. A
 * FeaturesLoaded event fills the list, while an ApiErrorEvent goes through handleErrorCode, which
 * either sends the user to login or shows a tap-to-refresh panel that retries the fetch.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bus.EventBus;
import events.ApiErrorEvent;
import events.FeaturesLoaded;
import events.SessionExpiredEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import it.edo.EdoApplication;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Feature;
import app.prefs.LocalStorage;
import app.ui.FeatureListAdapter;
import utils.NetworkUtils;
import org.greenrobot.eventbus.Subscribe;

public class ProductFeaturesFragment extends Fragment {

	private static final String TAG = ProductFeaturesFragment.class
			.getSimpleName();

	/**
	 * getFeatures returns nothing that is used here; the onEvent handlers below pick up events
	 * carrying TAG.
	 */
	private final EdoApiClient featureApi = new EdoApiClient();

	private ProductActivity activity;

	private Account account;

	private Tracker analytics;

	private ViewGroup container;

	private ExpandableListView featuresList;

	private Feature[] features;

	private View loader;

	/**
	 * Holds the one group kept open by the expand listener, or -1 before any group has been
	 * expanded.
	 */
	private int expandedGroup = -1;// no group is expanded

	/**
	 * Needs activity and account to be set, so it only runs after onActivityCreated has found a
	 * stored account.
	 */
	private void fetchFeatures() {
		int productId = this.activity.getProductId();
		this.featureApi.getFeatures(this.account.getToken(),
				String.valueOf(productId), TAG);
	}

	/**
	 * The loader is hidden first for every code. Code 0 is also passed locally when no network is
	 * available.
	 */
	private void handleErrorCode(int code) {
		this.loader.setVisibility(View.GONE);
		switch (code) {
		case 11000:
		case 11100:
			this.showTapToRefresh(this.getString(R.string.please_update));
			break;
		case 20000:
		case 22000:
		case 23000:
			// Codes 20000, 22000 and 23000 follow the same path as a missing account in
			// onActivityCreated: wipe preferences, post session expiry, open login.
			LocalStorage.clearAllPreferences(this.activity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			this.startActivity(new Intent(this.activity,
					LoginSignupActivity.class));
			break;
		case 22100:
			this.showTapToRefresh(this.getString(R.string.under_maintenance_dot));
			break;
		case 0:
			this.showTapToRefresh(this.getString(R.string.connection_error_occured));
			break;
		default:
			this.showTapToRefresh(this.getString(R.string.unknown_error_occured));
			break;
		}
	}

	private void setupViews() {
		this.loader = this.container.findViewById(R.id.loader);
		this.featuresList = this.container
				.findViewById(R.id.expandable_list_features);
		this.featuresList.setGroupIndicator(null);
		this.featuresList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Keeps one group open. For example, if group 2 is open and group 5 is
						// expanded, group 2 collapses and expandedGroup becomes 5.
						if (ProductFeaturesFragment.this.expandedGroup != -1) {
							if (groupPosition != ProductFeaturesFragment.this.expandedGroup) {
								ProductFeaturesFragment.this.featuresList
										.collapseGroup(ProductFeaturesFragment.this.expandedGroup);
							}
						}
						ProductFeaturesFragment.this.expandedGroup = groupPosition;
						ProductFeaturesFragment.this.analytics
								.setScreenName("Feature Screen");

						// features is assigned before the adapter is attached, so any expandable
						// group has a matching entry at groupPosition.
						ProductFeaturesFragment.this.analytics.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(4, String.valueOf(ProductFeaturesFragment.this.features[groupPosition].getId())).build());

						Log.d("Analytics", "Feature Screen");
					}
				});

		this.featuresList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Tapping a child closes its group. Returning false does not mark the
						// click as handled.
						parent.collapseGroup(groupPosition);
						return false;
					}
				});
	}

	private void showTapToRefresh(String errorMesage) {
		// don't add it again!
		if (this.container.findViewById(R.id.relative_tap_to_refresh) == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			// With a null or empty message, the layout is attached unchanged, keeping its own
			// text.
			if (errorMesage != null && !errorMesage.isEmpty()) {
				View view = inflater.inflate(R.layout.tap_to_refresh,
						this.container, false);
				TextView messageView = view
						.findViewById(R.id.textview_error);
				messageView.setText(errorMesage);
				this.container.addView(view);
			} else {
				inflater.inflate(R.layout.tap_to_refresh, this.container, true);
			}
			// The whole container acts as the retry button. A successful retry disables the click,
			// removes the panel, shows the loader and fetches again.
			this.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetworkAvailable(ProductFeaturesFragment.this.activity)) {
						// disable click of parent layout
						ProductFeaturesFragment.this.container
								.setClickable(false);
						RelativeLayout tapToRefresh = ProductFeaturesFragment.this.container
								.findViewById(R.id.relative_tap_to_refresh);
						if (tapToRefresh != null) {
							ProductFeaturesFragment.this.container
									.removeView(tapToRefresh);
						}
						ProductFeaturesFragment.this.loader
								.setVisibility(View.VISIBLE);
						ProductFeaturesFragment.this.fetchFeatures();
					} else {
						// Offline, the error path runs again, but because the panel is still
						// present it is not added a second time.
						ProductFeaturesFragment.this
								.handleErrorCode(0);
					}
				}
			});
		}
	}

	// ACTIVITY LIFECYCLE
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = (ProductActivity) this.getActivity();
		this.analytics = ((EdoApplication) this.activity.getApplication())
				.getTracker();
		this.account = LocalStorage.getAccount(this.activity);
		if (this.account != null) {
			this.setupViews();
			if (NetworkUtils.isNetworkAvailable(this.activity)) {
				this.fetchFeatures();
			} else {
				this.handleErrorCode(0);
			}
		} else {
			LocalStorage.clearAllPreferences(this.activity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			this.startActivity(new Intent(this.activity,
					LoginSignupActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here, before onActivityCreated starts the first fetch, means that fetch's
		// reply cannot arrive before the fragment is listening.
		EventBus.INSTANCE.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_features,
				container, false);
		this.container = (ViewGroup) rootView;
		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.INSTANCE.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(ApiErrorEvent e) {
		// Events from other screens' requests, or those arriving while the activity is not active,
		// are ignored.
		if (e.tag != null && e.tag.equals(TAG) && this.activity.isActive()) {
			this.handleErrorCode(e.error.getInternalCode());
		}
	}

	@Subscribe
	public void onEvent(FeaturesLoaded e) {
		if (e.tag != null && e.tag.equals(TAG) && this.activity.isActive()) {
			this.loader.setVisibility(View.GONE);
			// Kept so the expand listener can read each feature's id for analytics.
			this.features = e.features;
			FeatureListAdapter adapter = new FeatureListAdapter(this.activity,
					this.features);
			this.featuresList.setAdapter(adapter);
			this.featuresList.setVisibility(View.VISIBLE);
		}
	}
}
