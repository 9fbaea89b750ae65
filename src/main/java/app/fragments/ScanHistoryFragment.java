/*
 * Lists the signed-in account's scan history, read from the local database, and opens the product
 * screen with a row's id when it is tapped. With no stored account it clears the preferences,
 * posts a session-expired event and starts the login screen.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.ScanHistoryActivity;
import it.edo.models.Account;
import it.edo.models.Product;

import app.prefs.EdoDatabaseHelper;
import app.prefs.LocalStorage;
import app.prefs.ScanHistoryStore;
import app.ui.ProductAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import events.SessionExpiredEvent;
import bus.EventBus;
import app.listeners.OnItemClickListener;

import java.util.List;

public class ScanHistoryFragment extends Fragment {

	private static final String TAG = ScanHistoryFragment.class.getSimpleName();
	private ScanHistoryActivity activity;
	private ViewGroup rootView;
	private List<Product> products;
	private RecyclerView recyclerView;
	private View loader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_history, container, false);
		rootView = (ViewGroup) view;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = (ScanHistoryActivity) getActivity();
		Account account = LocalStorage.getAccount(activity);
		if (account != null) {
			// The history is read here only, once when the activity is created, and kept in
			// products for the click handler.
			ScanHistoryStore scanHistory = new ScanHistoryStore(new EdoDatabaseHelper(activity), account);
			products = scanHistory.getHistory();
			initRecyclerView();
		} else {
			LocalStorage.clearAllPreferences(activity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
			startActivity(new Intent(activity, LoginSignupActivity.class));
		}
	}

	private void initRecyclerView() {
		loader = rootView.findViewById(R.id.loader);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
		showProducts();
	}

	private void showProducts() {
		// The data has already been loaded by this point, so the loader is hidden straight away.
		loader.setVisibility(View.GONE);
		TextView messageTextView = rootView.findViewById(R.id.textview_message);
		// For a null or empty list, the empty message is inflated only if it is not already
		// present, so repeated calls never add it twice.
		if (products == null || products.size() <= 0) {
			if (messageTextView == null) {
				activity.getLayoutInflater().inflate(R.layout.textview_empty_list, rootView, true);
				messageTextView = rootView.findViewById(R.id.textview_message);
				messageTextView.setText(getString(R.string.no_scan_history));
			}
		} else {
			// With products available, a leftover empty message is removed before the list is
			// shown.
			if (messageTextView != null) {
				rootView.removeView(messageTextView);
			}
			ProductAdapter adapter = new ProductAdapter(activity, products,
				new OnItemClickListener() {
					@Override
					public void onItemClick(@SuppressWarnings("unused") View v, int position) {
						Bundle bundle = new Bundle();
						// The position indexes the same list the adapter shows, and CLEAR_TOP is
						// set on the product intent.
						bundle.putInt("productid", products.get(position).getId());
						Intent intent = new Intent(activity, ProductActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			);
			recyclerView.setAdapter(adapter);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
}
